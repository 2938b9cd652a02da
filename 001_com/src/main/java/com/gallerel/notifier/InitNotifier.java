package com.gallerel.notifier;

/**
 * sdk 初始化回调
 */
public interface InitNotifier {

  /**
   * Registered through GalleRel.regiestEventCallback, alongside the AccountCallBack.
   */
  void onSuccess();

  void onFailed(String errorMsg);
}
