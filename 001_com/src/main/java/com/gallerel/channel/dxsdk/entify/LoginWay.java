/*
 * Describes the login options a screen may offer and looks them up by type code. Six of the codes
 * have a cached LoginWay built lazily in cfWays on first lookup. getWay also drops WeChat and QQ
 * when Extend reports that platform is unsupported. LAST and CACHE are type codes only and have no
 * entry, so getWay returns null for them.
 */
package com.gallerel.channel.dxsdk.entify;

import com.gallerel.open.Extend;
import com.gallerel.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A login option shown in the login way list. drawableName is a drawable name, text is already
 * resolved, and id is a resource name string.
 */
public class LoginWay {

    public static final int ACCOUNT = 2;               // 账号密码
    public static final int TOURIST = 1;               //游客登录
    public static final int MOBILE = 3;                // 手机号码
    public static final int QUICK = 4;                 // 快速登陆
    public static final int WECHAT = 5;                // 微信
    public static final int QQ = 6;                 // QQ

    /**
     * Neither LAST nor CACHE is put into cfWays.
     */
    public static final int LAST = 199;
    public static final int CACHE = 299;  // 缓存，凭证登录

    public final String drawableName;

    public final int type;
    public final String id;
    public final String text;

    public LoginWay(int type, String drawableName, String text, String id) {
        this.drawableName = drawableName;
        this.id = id;
        this.text = text;
        this.type = type;
    }

    /**
     * Shared by all callers and filled by getWaysConfig; the same LoginWay objects are returned on
     * every lookup.
     */
    static Map<Integer, LoginWay> cfWays = new HashMap<Integer, LoginWay>();

    private static Map<Integer, LoginWay> getWaysConfig() {
        // Fills the map only while it is empty, so the display texts are resolved through ResUtil
        // once, at first lookup.
        if (cfWays.size() == 0) {
            cfWays.put(ACCOUNT, new LoginWay(ACCOUNT, "gallerel_login_zh_b", ResUtil.getString("gallerel_loginway_account"), "gallerel_loginway_account"));
            cfWays.put(TOURIST, new LoginWay(TOURIST, "gallerel_login_yk_b", ResUtil.getString("gallerel_loginway_youke"), "gallerel_loginway_tourist"));
            cfWays.put(MOBILE, new LoginWay(MOBILE, "gallerel_login_dx_b", ResUtil.getString("gallerel_loginway_duanxin"), "gallerel_loginway_sms"));
            cfWays.put(QUICK, new LoginWay(QUICK, "gallerel_login_ks_b", ResUtil.getString("gallerel_loginway_quick"), "gallerel_loginway_quick"));
            cfWays.put(WECHAT, new LoginWay(WECHAT, "gallerel_login_wx_b", ResUtil.getString("gallerel_loginway_weixin"), "gallerel_loginway_wechat"));
            cfWays.put(QQ, new LoginWay(QQ, "gallerel_login_qq_b", ResUtil.getString("gallerel_loginway_qq"), "gallerel_loginway_qq"));
        }

        return cfWays;
    }

    /**
     * Returns null for an unknown type, and for WECHAT or QQ when Extend's isSupport is false for
     * "wechat" or "qq". That check is repeated on every call, not cached. For example,
     * getWay(CACHE) returns null, and getWay(WECHAT) returns the cached entry only while WeChat is
     * supported.
     */
    public static LoginWay getWay(int type) {
        getWaysConfig();
        LoginWay way = null;
        if (cfWays.containsKey(type)) {
            way = cfWays.get(type);
            // 不支持微信时不提供该登录方式
            if (type == WECHAT && !Extend.getInstance().isSupport("wechat")) {
                way = null;
            }
            // 不支持QQ时不提供该登录方式
            if (type == QQ && !Extend.getInstance().isSupport("qq")) {
                way = null;
            }
        }

        return way;
    }

}
