/*
 * String keys naming optional plugin components, grouped as utility tools, operator one-click
 * login tools and others; key comparisons see the values, not the constant names.
 */
package com.gallerel.common;

/**
 * @ 组件命名规范
 * @apiNote
 * 组件拆分为2部分
 * <ul>
 *     <li><b>1.渠道</b></li>
 *     <li><b>2.功能</b></li>
 * </ul>
 * @apiNote  说明
 * <ul>
 *     <li><b>1.渠道</b> 区分渠道，比如小米、华为等</li>
 *     <li><b>2.功能</b> 区分功能，。比如渠道账户：付、激活等</li>
 * </ul>
 */
public interface UXPluginType {

    /**
     * 工具组件
     * 功能定义规范："xx"
     */

    String WECHAT="wechat";

    /**
     * Push keys share the push_ prefix followed by the vendor name.
     */
    String HUAWEI_PUSH = "push_huawei";

    String XIAOMI_PUSH = "push_xiaomi";

    String QQ = "qq";

    String YIDUN="yidun";

    String OAID = "oaid";

    String QMFPAY = "qmfpay";

    String OAUTH = "oauthads";

    String TOUTIAOPARTENER = "toutiaopartner";  //今日头条

    String GDT = "tencentads";

    String ALIPAY = "alipay";

    String BAIDU = "baidusearchads"; //百度

    String TOBID = "tobidpartner";  //Tobid

    String SUBJAR_OAUTH = "oauthsubjar";

    String SUBJAR_GDT = "tencentsubjar";

    String SUBJAR_KS = "kuaishoujar";

    String ADNETPARTNER = "adnetpartner";

    String TRACKING = "trackingioads";

    String GISM = "gismads";

    String QILINKTRANS = "iqiyiads";

    String TAPTAP = "taptapads";

    String KUAISHOU = "kuaishouads";

    String UNIONPAY="unionpay";

    /**
     * This is the only mixed-case value here, so a case-sensitive match must keep its capitals.
     */
    String GRAVITYENGINE = "GravityEngine";  //引力引擎


    /**
     * 手机一键登录，运营商取号工具
     */
    String JVERIFICATION = "jverification";  // 极光一键登录
    String JYLOGIN = "jylogin";  // 平台一键登录


    /**
     * 其他组件
     */
    String JDPAY = "jdpay";  // 京东支付
    String TF="platformreport";
}
