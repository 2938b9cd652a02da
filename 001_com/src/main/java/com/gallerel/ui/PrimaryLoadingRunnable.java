/*
 * Runnable whose whole body defers to the static UILoadingDialog.throwNull helper.
 */
package com.gallerel.ui;

class PrimaryLoadingRunnable implements Runnable {
    @Override
    public void run() {
        // UILoadingDialog.throwNull() always throws
        UILoadingDialog.throwNull();
        throw null;
    }
}
