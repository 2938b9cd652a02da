package com.gallerel.common;

/**
 * 请求码定义
 * <ul>
 *     <li><b>10801 ～ 10803</b> 权限相关</li>
 *     <li><b>10901 ～ 10925</b> 功能模块</li>
 * </ul>
 */
public interface RequestCode {
	// 权限相关
	int REQUEST_CODE_GO_PERMISSION = 10801;  // 权限申请
	/**
	 * 108xx are permission-related codes, 109xx are feature screens. Every value must stay unique,
	 * or two requests could not be told apart.
	 */
	int REQUEST_CODE_GO_SETTING = 10802;  // 系统设置
	public static final int REQUEST_CODE_APP_INSTALL = 10803;// app安装


	int LoginMobile = 10901;  // 手机登录
	int LoginMobileSms = 10902;  // 短信登录
	int RegiestAccount = 10903;  // 账号注册
	int LoginAccount = 10904;  // 账号登录
	int ResetPasswordSms = 10905;  // 手机重置密码
	int ResetPassword = 10906;  // 找回/重置密码
	int LoginOtherway = 10907;  //切换登录方式
	int Protocol = 10908;  // 隐私协议
	int RealName = 10909;  // 实名认证
	int UserCenter = 10910;   // 用户中心
	int Pay = 10911;   // 支付
	int LoginLast = 10912;   // 登录识别
	int SubAccount = 10913;   // 创建副账户
	int SubAccountModify = 10914;   // 切换/编辑副账户
	int PayWeb = 10915;   // 支付webview
	int BIND_MOBILE = 10916;   // 绑定手机
	int SLIDE = 10917;   // 滑动验证码
	int COUPON = 10918;   // 优惠券
	int PayWebQuery = 10919;   // 支付webview查询
	int LoginSwitch = 10920;   // 账户切换
	int LoginQuick = 10921;   // 一键登录
	int SettingTime = 10922;   // 设置公告时间
	int Announcement = 10923;   // 公告
	/**
	 * These two are declared out of numeric order; 10926 is the next free value.
	 */
	int BindMobileSms = 10925;   // 绑定手机短信验证
	int ResetPasswordMobile = 10924;   // 手机重置密码
}
