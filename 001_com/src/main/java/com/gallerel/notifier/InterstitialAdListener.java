/*
 * Interstitial play, click and close events, added to IZSAdListener's load and error.
 */
package com.gallerel.notifier;

public interface InterstitialAdListener extends IZSAdListener {

  // 广告开始
  void onPlayStart(String postId);

  // 广告结束
  void onPlayEnd(String postId);

  // 广告被点击
  void onClicked(String postId);

  // 广告关闭
  void onClosed(String postId);
}
