/*
 * Banner ad events: show, click and close, each given a postId.
 */
package com.gallerel.notifier;

public interface BannerAdListener extends IZSAdListener {

  void onAdShow(String postId);

  void onAdClicked(String postId);

  void onAdClosed(String postId);
}
