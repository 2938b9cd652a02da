package com.gallerel.common;

/**
 * 错误码定义
 * @apiNote  预留错误码区间
 * <ul>
 *     <li><b>-1001 ～ -1099</b> 全局/功能</li>
 *     <li><b>-2001 ～ -2099</b> 账户功能</li>
 *     <li><b>-3001 ～ -3099</b> 支付功能</li>
 *     <li><b>-4001 ～ -4099</b> 分享功能</li>
 * </ul>
 * @apiNote  具体错误码
 * <ul>
 *     <li><b>-1001</b> 初始化失败</li>
 *     <li><b>-1002</b> 初始化配置失败</li>
 *     <li><b>-1003</b> 渠道初始化失败</li>
 *     <li><b>-1004</b> 数据异常，解析失败</li>
 *     <li><b>-1005</b> 网络请求失败</li>
 *     <li><b>-1006</b> 传参异常</li>
 *     <li><b>-1007</b> 操作取消</li>
 *     <li><b>-1008</b> 组件获取失败</li>
 *     <li><b>-1009</b> 组件初始化失败</li>
 *     <li><b>-1010</b> 暂不支持此功能</li>
 *     <li><b>-2001</b> 正在登录中，请勿频繁操作</li>
 *     <li><b>-2002</b> 第三方sdk登录失败</li>
 *     <li><b>-2003</b> token无效，请重新登录</li>
 *     <li><b>-2004</b> 当前还未登录</li>
 *     <li><b>-2005</b> 获取玩家数据失败</li>
 *     <li><b>-2006</b> 未成年限制</li>
 *     <li><b>-2007</b> 未实名认证</li>
 *     <li><b>-2008</b> 一键登录失败</li>
 *     <li><b>-2009</b> 您的网络不支持一键登录</li>
 *     <li><b>-2010</b> 一键登录取号失败</li>
 *     <li><b>-3001</b> 支付失败</li>
 *     <li><b>-3002</b> 支付结果未知</li>
 *     <li><b>-3003</b> 支付传参异常</li>
 *     <li><b>-3004</b> 微信支付失败</li>
 *     <li><b>-3005</b> 没有可用的支付方式</li>
 *     <li><b>-4001</b> 未安装应用</li>
 *     <li><b>-4002</b> 分享失败</li>
 *     <li><b>-4003</b> 支付宝授权失败</li>
 * </ul>
 */
public enum ErrorCode {
    /*
     * 全局/功能
     */
    INIT_FAIL("-1001","初始化失败"),
    INIT_FAIL_CONFIG("-1002","初始化配置失败"),
    INIT_FAIL_CHANNEL("-1003","渠道初始化失败"),
    UNKNOWN_EXCEPTION("-1004","数据异常，解析失败"),
    NETWORK_REQUEST_FAIL("-1005","网络请求失败"),
    PARAMETER_EXCEPTION("-1006","传参异常"),
    CANCLE("-1007","操作取消"),
    PLUGIN_FAIL("-1008","组件获取失败"),
    PLUGIN_INIT_FAIL("-1009","组件初始化失败"),
    NOT_SUPPORTED_FUNC("-1010","暂不支持此功能"),
    /*
     * 账户功能
     */
    LOGIN_IN_HAND("-2001","正在登录中，请勿频繁操作"),
    CHANNEL_LOGIN_FAIL("-2002","第三方sdk登录失败"),
    INVALID_TOKEN("-2003","token无效，请重新登录"),
    UN_LOGIN("-2004","当前还未登录"),
    PLAYER_DATA_GET_FAIL("-2005","获取玩家数据失败"),
    NONAGELIMIT_LOGIN("-2006","未成年限制"),
    NOT_REAL_NAME("-2007","未实名认证"),
    QUICK_LOGIN_FAIL("-2008","一键登录失败"),
    NETWORK_NOT_SUPPORTED_QUICKlOGIN("-2009","您的网络不支持一键登录"),
    QUICK_PRE_LOGIN_FAIL("-2010","一键登录取号失败"),
    /*
     * 支付功能
     */
    PAY_FAIL("-3001","支付失败"),
    PAY_UNKNOWB("-3002","支付结果未知"),
    PAY_FAIL_ARGUMENT("-3003","支付传参异常"),
    WX_PAY_FAIL("-3004","微信支付失败"),
    PAY_WAYS_EMPTY("-3005","没有可用的支付方式"),
    /*
     * 分享功能
     */
    NOT_INSTALL_APP("-4001","未安装应用"),
    SHARE_FAIL("-4002","分享失败"),
    ALIPAY_AUTH_FAIL("-4003","支付宝授权失败"),
    /*
     * 广告
     */
    AD_ERROE("-5000","广告播放失败"),
    AD_ERROE_TYPE_CONFIG("-5001","广告配置和请求类型不符合"),
    AD_COMPONENTS_EMPTY("-5002","未配置广告组件"),
    AD_VEDIO_UNVALID("-5003","广告已过期，请再次请求广告后进行广告展示！")
    ;
    /**
     * Codes are negative numbers stored as strings; the leading digit gives the group: 1 global, 2
     * account, 3 pay, 4 share, 5 ads. Compare them as strings.
     */
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }


    /**
     * Code and message are set once here and have no setters, so each pair stays fixed for the
     * process.
     */
    private ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

}
