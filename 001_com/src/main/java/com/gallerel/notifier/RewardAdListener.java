/*
 * Rewarded video events: play start and end, click and close by postId, plus the reward result.
 */
package com.gallerel.notifier;

public interface RewardAdListener extends IZSAdListener {

  // 激励视频广告播放开始
  void onPlayStart(String postId);

  // 激励视频广告播放结束
  void onPlayEnd(String postId);

  // 激励视频广告被点击
  void onClicked(String postId);

  // 用户获取广告奖励
  void onRewarded(String result);

  // 广告关闭
  void onClosed(String postId);
}
