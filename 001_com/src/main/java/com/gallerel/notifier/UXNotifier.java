package com.gallerel.notifier;

/**
 * Used by GalleRel.getPlayerInfo and the asynchronous Extend.getIp.
 */
public interface UXNotifier {
  /**
   * 接口调用成功
   */
  void onSuccess(String data);

  /**
   * 接口调用失败
   */
  void onFailed(String data);
}
