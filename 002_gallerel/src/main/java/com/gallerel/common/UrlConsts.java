/*
 * Lists the gateway API method names, each paired with an auth type that defaults to 0, and builds
 * base gateway URLs from the host that DataCache provides. Each gateway getter formats
 * host/module/sdk/gateway on first use and caches it in a static field, so the host must already
 * be set in DataCache before the first call, and later host changes are not picked up. Payment
 * notify URLs share one cached prefix, host/pay/notify/, to which each getter adds a channel
 * suffix.
 */
package com.gallerel.common;

import android.text.TextUtils;

public enum UrlConsts {
    /**
     * SdkConfig.isNetMedApi compares API names with this entry's method to give the config request
     * its own encryption setting.
     */
    core_config("sdk.core.config"),     // sdk参数配置
    force_config("sdk.force.config"),   // 强制升级参数配置

    user_register("sdk.user.register"),        // 注册接口
    user_login("sdk.user.login"),              // 登录接口
    subaccount_create("sdk.subaccount.create", 1),   // 子账号创建
    subaccount_modify("sdk.subaccount.modify", 1),   // 子账号编辑
    subaccount_remove("sdk.subaccount.remove", 1),   // 子账号删除
    subaccount_login("sdk.subaccount.login",1),     // 子账号快捷登录
    user_realname("sdk.user.realname", 1),             // 实名信息
    user_identity_confirm("sdk.user.identity.confirm",1), // 身份确认
    secure_request_builder("sdk.secure.request.builder",1), // 安全请求
    user_info("sdk.user.info", 1),                      // 获取用户信息
    pay_methods("sdk.env.confirm", 2),                  // 获取支付方式
    pay_order_create("sdk.pay.order.create", 2),        // 创建订单
    user_bind("sdk.user.bind", 1),                      // 用户绑定
    user_cancellation("sdk.user.cancellation", 2),      // 注销
    user_resetpwd("sdk.user.resetpwd"),                 // 重置密码
    user_modifypwd("sdk.user.modifypwd", 1),            // 修改密码
    user_sms("sdk.user.sms", 2),                        // 短信验证
    user_refresh("sdk.user.token.refresh"),             // 刷新token
    user_revocation("sdk.user.token.revocation"),       // 废弃token
    log_report("sdk.log.report"),                       // 上传日志接口
    pay_order_query("sdk.pay.order.query", 2),          // 支付订单查询
    user_online_inspect("sdk.user.online.inspect", 2),  // 验证在线
    generate("sdk.slider.generate"),                    // 生成滑块
    verify("sdk.slider.verify"),                        // 滑块校验
    gamedata_report("sdk.user.gamedata.report", 2),   // 游戏信息上报
    smscode_ticket("sdk.auth.issue.ticket", 3),   // 签发票据
    activity_list("sdk.activity.list", 2),   // 活动列表
    sdk_user_receives_code("sdk.user.receives.code", 2),   // 领取码
    sdk_user_activity_code("sdk.user.activity.code", 2),   // 活动码
    coupon_list("sdk.coupon.list", 2),   // 优惠券列表
    bill_list("sdk.bill.list", 2),   // 消费券列表
    avatar_list("sdk.avatar.list", 1),   // 头像获取
    profile_modify("sdk.user.profile.modify", 1),   // 头像提交
    sdk_account_inheritcode("sdk.account.inheritcode", 2),   // 获取继承码
    /**
     * Unlike the other entries, this method is a slash-separated path rather than a dotted name.
     */
    sdk_log_report("/sdk/log/report"),   // 日志上报
    sdk_ad_config("sdk.ad.config"),   // 广告配置
    sdk_event_report("sdk.event.report", 2),   // 事件上报
    notify_huawei("sdk.pay.notify.hms", 2),   // hms支付回调
    user_form_submit("sdk.user.form.submit", 2),   // 问题反馈
    user_forms_query("sdk.user.forms.query", 2),    // 问题反馈列表查询
    user_form_detail("sdk.user.form.detail", 2),   // 问题反馈详情
    secure_verify_challenge("sdk.secure.verify.challenge", 1), // 安全验证
    contactcustomer_config("sdk.contactcustomer.config", 2),   // 获取客服配置
    sdk_faq_config("sdk.faq.config", 2),   // 获取faq 配置
    getIp("sdk.center.customize.getip"),    // 获取IP
    ;

    /**
     * Value returned by getMethod, which SdkConfig compares with API names.
     */
    private String method;       // 链接后缀
    /**
     * Stays 0 for entries built with the one-argument constructor. The other entries here use 1, 2
     * or 3.
     */
    private int authType = 0;    // 鉴权类型
    UrlConsts(String method) {
        this.method = method;
        this.authType = 0;
    }

    UrlConsts(String method, int type) {
        this.method = method;
        this.authType = type;
    }

    public String getMethod() {
        return this.method;
    }

    public int getAuthType() {
        return this.authType;
    }

    // 用户中心地址
    private static String userUrl;
    /**
     * Example: host H gives H/user/sdk/gateway. The formatted value is never empty, so whatever
     * host is read on the first call stays cached for the process.
     */
    public static String getUserUrl() {
        if (!TextUtils.isEmpty(userUrl)) {
            return userUrl;
        }
        String url = DataCache.getInstance().getUrl();
        userUrl = String.format("%s/%s/sdk/gateway", url, "user");
        return userUrl;
    }

    // SDK默认地址
    private static String sdkUrl;
    /**
     * Same caching as getUserUrl, with the "sdk" module.
     */
    public static String getSdkUrl() {
        if (!TextUtils.isEmpty(sdkUrl)) {
            return sdkUrl;
        }
        String url = DataCache.getInstance().getUrl();
        sdkUrl = String.format("%s/%s/sdk/gateway", url, "sdk");
        return sdkUrl;
    }

    // 公共地址 参数请求地址
    private static String commonUrl;
    /**
     * Same caching as getUserUrl, with the "common" module.
     */
    public static String getCommonUrl() {
        if (!TextUtils.isEmpty(commonUrl)) {
            return commonUrl;
        }
        String url = DataCache.getInstance().getUrl();
        commonUrl = String.format("%s/%s/sdk/gateway", url, "common");
        return commonUrl;
    }

    // 支付地址
    private static String payUrl;
    /**
     * Same caching as getUserUrl, with the "pay" module.
     */
    public static String getPayUrl(){
        if (!TextUtils.isEmpty(payUrl)) {
            return payUrl;
        }
        String url = DataCache.getInstance().getUrl();
        payUrl = String.format("%s/%s/sdk/gateway", url, "pay");
        return payUrl;
    }

    // 消息通知
    private static String payNotifyUrl;
    /**
     * Built by plain concatenation. It ends with a slash so the public notify getters only append
     * a channel name.
     */
    private static String getNotifyUrl() {
        if (!TextUtils.isEmpty(payNotifyUrl)) {
            return payNotifyUrl;
        }
        String url = DataCache.getInstance().getUrl();
        payNotifyUrl = url + "/pay/notify/";
        return payNotifyUrl;
    }

    // 微信支付通知地址
    public static String getNotifyWechatUrl() {
        // Example: host H gives H/pay/notify/wechatpay.
        return getNotifyUrl() + "wechatpay";
    }
    // 360支付通知地址
    public static String getNotify360Url() {
        return getNotifyUrl() + "360";
    }
    // 百度支付通知地址
    public static String getNotifyBaiduUrl() {
        return getNotifyUrl() + "baidu";
    }

    // 百度多酷通知地址
    public static String getNotifyDuokuUrl() {
        return getNotifyUrl() + "baiduduoku";
    }
    // Uc支付通知地址
    public static String getNotifyUcUrl() {
        return getNotifyUrl() + "uc";
    }
    // uconline支付通知地址
    public static String getNotifyUconlineUrl() {
        return getNotifyUrl() + "uconline";
    }
    // 应用宝支付通知地址
    public static String getNotifyYingyongbaoUrl() {
        return getNotifyUrl() + "yyb";
    }
    // Oppo支付通知地址
    public static String getNotifyOppoUrl() {
        return getNotifyUrl() + "oppo";
    }
    // Mumu支付通知地址
    public static String getNotifyMumuUrl() {
        return getNotifyUrl() + "mumu";
    }

    // 商家地址
    private static String merchantUrl;
    /**
     * SdkConfig.requestSdkConfig posts the config request to this URL, with the "merchant" module.
     */
    public static String getMerchantUrl() {
        if (!TextUtils.isEmpty(merchantUrl)) {
            return merchantUrl;
        }
        String url = DataCache.getInstance().getUrl();
        merchantUrl = String.format("%s/%s/sdk/gateway", url, "merchant");
        return merchantUrl;
    }
}
