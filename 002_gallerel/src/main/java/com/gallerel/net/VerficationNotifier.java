/*
 * Callback interface with a single success notification that takes no arguments.
 */
package com.gallerel.net;

public interface VerficationNotifier {
    void onSuccess();
}
