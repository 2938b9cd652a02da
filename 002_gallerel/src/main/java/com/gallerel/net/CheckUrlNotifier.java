/*
 * Callback that receives the final URL a request should use.
 */
package com.gallerel.net;

/**
 * URL检测完成后的回调
 */
public interface CheckUrlNotifier {
   public void onCall(String url);
}
