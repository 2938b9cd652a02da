package com.gallerel.notifier;

/**
 * Passed to UXImpl through GalleRel.regiestEventCallback, together with the InitNotifier.
 */
public interface AccountCallBack {
  // 登录成功
  void onLoginSuccess(final String data);

  // 登录失败
  void onLoginFailed(final String data);

  // 登录取消
  void onLoginCancle();

  // 切换账号成功
  void onSwitchSuccess(final String data);

  // 切换账号失败
  void onSwitchFailed(final String data);

  // 注销帐号
  void onLogout();

  // 支付成功
  void onPaySuccess(final String orderId, final String uuid, final String paySdk);

  // 支付失败
  void onPayFailed(final String orderId, final String uuid, final String data);

  // 支付取消
  void onPayCancel(final String data);

  // 退出游戏
  void onGameExit();
}
