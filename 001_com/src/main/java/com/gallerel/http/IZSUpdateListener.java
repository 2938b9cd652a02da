/*
 * Download callbacks that MyHttpClient.downLoad posts to the main thread.
 */
package com.gallerel.http;

public interface IZSUpdateListener {
    void onStartUpdating(int length);

    void onUpdateProgress(int percent);

    void onUpdateCompleted();

    void onUpdateFailed(int statusCode);
}
