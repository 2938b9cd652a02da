/*
 * Shared ad callbacks; Extend reports reflective call failures through onError.
 */
package com.gallerel.notifier;

public interface IZSAdListener {

  void onLoadSuccess(String postId);

  void onError(String msg);
}
