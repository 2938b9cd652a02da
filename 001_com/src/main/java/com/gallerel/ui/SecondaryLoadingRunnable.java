/*
 * A second Runnable with the same body, deferring to UILoadingDialog.throwNull when run.
 */
package com.gallerel.ui;

class SecondaryLoadingRunnable implements Runnable {
    @Override
    public void run() {
        // UILoadingDialog.throwNull() always throws
        UILoadingDialog.throwNull();
        throw null;
    }
}
