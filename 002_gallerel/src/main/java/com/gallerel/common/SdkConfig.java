/*
 * Fetches the SDK configuration from the merchant gateway, keeps the raw JSON string in UXImpl,
 * and parses it into static JSON sections that the getters below read. requestSdkConfig posts the
 * request. On success it stores the string and calls parseSdkConfig before it notifies the caller
 * and sends a one-time success report. parseSdkConfig can also be called alone to reparse the
 * stored string. Every getter reads the cached sections and returns a fixed fallback when its
 * section is absent, so calls made before the first parse get those defaults.
 */
package com.gallerel.common;

import android.text.TextUtils;

import com.gallerel.core.LogReportTask;
import com.gallerel.core.UXControlEx;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.net.HttpHelper;
import com.gallerel.net.HttpNotifier;
import com.gallerel.net.VerficationNotifier;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.plugin.PluginMgr;
import com.gallerel.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkConfig {
    private static String TAG = SdkConfig.class.getSimpleName();

    // 配置接口的网络加解密，默认需要加解密
    private static boolean isNeedEncrypt = true;

    /**
     * Whole parsed config object. parseSdkConfig takes the other sConfig_ fields from it, and each
     * stays null when its key is absent.
     */
    private static JSONObject sConfig = null;
    // SDK更新信息
    private static JSONObject sConfig_hup = null;
    // 日志配置
    private static JSONObject sConfig_log = null;
    // 菜单入口配置
    private static JSONArray sConfig_per = null;
    // 登录类型
    private static JSONArray sConfig_login = null;
    // 开关
    private static JSONArray sConfig_sw = null;
    // 防沉迷信息
    private static JSONObject sConfig_ga = null;
    /**
     * Query parameter appended to the FAQ, wucp and customer service URLs.
     */
    private static String showType = "type=2";
    /**
     * Empty until parseSdkConfig runs. After that it holds the "oc" value, which optString turns
     * into an empty string when the key is missing.
     */
    private static String oaidUrl = "";

    /**
     * Set of API method names from the "netScope" array, read by isNetMedApi when netType is
     * neither 0 nor 1. Each parse rebuilds it, and duplicate names collapse to one key.
     */
    private static Map<String, Boolean> netScope = new HashMap<>();

    /**
     * Makes report() send its collections at most once per process, even when the config is
     * requested again.
     */
    private static boolean hasReportMD = false;

    // 获取当前服务器时间，比较时间差距
    public static boolean isTimeAbnormal() {
        long nst = DataCache.getInstance().getServerTime();
        long myt = System.currentTimeMillis();
        long dist = Math.abs(nst - myt);
        LogUtil.e(TAG ,"本地时间offset：" + (nst - myt));
        // Example: a server time 1,000,000 ms ahead of the device gives dist 1,000,000, which is
        // above the 600,000 ms limit, so the method returns true. A gap of exactly 600,000 ms also
        // counts as abnormal.
        if (dist >= 600 * 1000) {
            // 时间间隔大于10分钟，认为时间异常
            LogUtil.e(TAG, "本地时间异常：" + dist);
            return true;
        }
        return false;
    }

    public static void requestSdkConfig(Notifier ifc) {
        String url = UrlConsts.getMerchantUrl();
        // After a passed verification, the notifier calls this method again with the same ifc, so
        // the whole config request repeats.
        VerficationNotifier notifier = new VerficationNotifier() {
            @Override
            public void onSuccess() {
                // 验证成功后重新请求配置
                requestSdkConfig(ifc);
            }
        };
        // With no caller notifier, the verification notifier is dropped, so a verification can
        // never trigger a repeat request.
        if (ifc == null) {
            notifier = null;
        }
        HttpHelper.post(url
                , ArgumentsUtil.getSdkConfig()
                , new HttpNotifier(UrlConsts.core_config, notifier) {
            @Override
            public void doSuccessData(JSONObject data) {
                // The raw data string is stored before parsing because parseSdkConfig reads it
                // back through UXImpl rather than taking it as a parameter.
                String str = data.optString("data");
                UXImpl.getInstance().setSdkConfigStr(str);
                SdkConfig.parseSdkConfig();
                // Parsing has already run at this point, so the caller's onSuccess sees the
                // updated getters.
                if (ifc != null) {
                    ifc.onSuccess("");
                }
                report();
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.errorDB(TAG, "配置请求失败: " + ifc + code.toString());
                if (ifc != null) {
                    ifc.onFailed(code);
                }
                // Failures are reported under the same "1000" code that report() uses for success.
                UXControlEx.getInstance().reportCollection4Fail("1000", code);
            }
        });
    }

    /**
     * Sends "1000", then one more code chosen by the default login type, checked in the order 4,
     * 3, 2. If none of those is both open and default, it sends "1254". Example: a login array
     * whose only open and default entry has loginType 3 sends "1000" and then "1252".
     */
    private static void report() {
        if (hasReportMD) {
            return;
        }

        // The flag is set before the reports go out, so an exception inside them still stops any
        // later attempt.
        hasReportMD = true;
        UXControlEx.getInstance().reportCollection4Succ("1000");
        if (isDefaultLoginType(4)) {
            UXControlEx.getInstance().reportCollection4Succ("1253");
        } else if (isDefaultLoginType(3)) {
            UXControlEx.getInstance().reportCollection4Succ("1252");
        } else if (isDefaultLoginType(2)) {
            UXControlEx.getInstance().reportCollection4Succ("1251");
        } else {
            UXControlEx.getInstance().reportCollection4Succ("1254");
        }
    }

    public static void parseSdkConfig() {
        String str = UXImpl.getInstance().getSdkConfigStr();
        LogUtil.i(TAG, "parseSdkConfig: " + str);
        // An empty or null stored string leaves every previously parsed section as it was.
        if (TextUtils.isEmpty(str)) {
            LogUtil.errorDB(TAG, "config data is empty");
            return;
        }
        try {
            // Invalid JSON throws here before any field is assigned and is only logged, so all
            // cached sections keep their old values.
            sConfig = new JSONObject(str);
            sConfig_hup = sConfig.optJSONObject("hup");
            sConfig_log = sConfig.optJSONObject("log");
            sConfig_per = sConfig.optJSONArray("per");
            sConfig_login = sConfig.optJSONArray("login");
            sConfig_sw = sConfig.optJSONArray("sw");
            sConfig_ga = sConfig.optJSONObject("ga");
            oaidUrl = sConfig.optString("oc"); // 提前解析下载oaid

            sConfig_options = sConfig.optJSONObject("options");
            // Cleared before the refill, so API names dropped from the new config no longer count.
            netScope.clear();
            JSONArray tmp = sConfig.optJSONArray("netScope");
            if (tmp != null) {
                for (int i = 0; i < tmp.length(); i ++) {
                    String str_key = tmp.getString(i);
                    netScope.put(str_key, true);
                }
            }

            // 日志上报任务
            LogReportTask.getInstance().schedule();
            // Plugins are initialized after the sections are assigned, and only when PluginMgr
            // reports them as supported. oaidUrl is set before the downloadCert call.
            if (PluginMgr.getInstance().isSupport("jverification")) {
                PluginMgr.getInstance().callFunction("jverification", "doInitPlugin");
            }
            if (PluginMgr.getInstance().isSupport("jylogin")) {
                PluginMgr.getInstance().callFunction("jylogin", "doInitPlugin");
            }
            if (PluginMgr.getInstance().isSupport("oaid")) {
                PluginMgr.getInstance().callFunction("oaid", "downloadCert");
            }

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    public static int logLevel() {
        JSONObject sconfig = sConfig_log;
        if (sconfig == null) {
            // Returns 4 when there is no log section. When the section exists without "level", the
            // result is 0, because optInt defaults to 0.
            return 4;
        }
        return sconfig.optInt("level");
    }
    public static boolean logSW() {
        JSONObject sconfig = sConfig_log;
        if (sconfig == null) {
            return false;
        }
        // Reporting is off unless the log section sets isReport to true.
        return sconfig.optBoolean("isReport", false);
    }

    public static int pdoType() {
        JSONObject sconfig = sConfig;
        if (sconfig == null) {
            return 1;
        }
        // Returns 1 both before parsing and when "pdo" is missing.
        return sconfig.optInt("pdo", 1);
    }

    // 获取oaid下载地址
    public static String getOaidUrl() {
        return oaidUrl;
    }

    public static String getSdkUpdateUrl() {
        JSONObject sconfig = sConfig_hup;
        if (sconfig == null) {
            // Both update getters return an empty string when the hup section or the key is
            // absent.
            return "";
        }
        return sconfig.optString("resUrl");
    }

    public static String getSdkUpdateVersion() {
        JSONObject sconfig = sConfig_hup;
        if (sconfig == null) {
            return "";
        }
        return sconfig.optString("resVersion");
    }

    // 游戏更新开关
    public static boolean IsGameUpdateSw() {
        JSONArray sconfig = sConfig_sw;
        if (sconfig == null) {
            return false;
        }
        // Switch lookups scan the sw array for the first entry with the given type and return its
        // isOpen value. Later entries with the same type are ignored, and a type that is not
        // listed counts as off. The same pattern repeats for types 3, 5, 6 and 4 below.
        for (int i = 0; i < sconfig.length(); i++) {
            JSONObject login = sconfig.optJSONObject(i);
            if (login.optInt("type") == 1) {
                return login.optBoolean("isOpen", false);
            }
        }
        return false;
    }

    // 短信开关
    public static boolean IsSmsSw() {
        JSONArray sconfig = sConfig_sw;
        if (sconfig == null) {
            return false;
        }
        for (int i = 0; i < sconfig.length(); i++) {
            JSONObject login = sconfig.optJSONObject(i);
            if (login.optInt("type") == 3) {
                return login.optBoolean("isOpen", false);
            }
        }
        return false;
    }

    // 迁移开关
    public static boolean IsMigrateSw() {
        JSONArray sconfig = sConfig_sw;
        if (sconfig == null) {
            return false;
        }
        for (int i = 0; i < sconfig.length(); i++) {
            JSONObject login = sconfig.optJSONObject(i);
            if (login.optInt("type") == 5) {
                return login.optBoolean("isOpen", false);
            }
        }
        return false;
    }

    // 获取账号继承码开关
    public static boolean IsInheritcodeSw() {
        JSONArray sconfig = sConfig_sw;
        if (sconfig == null) {
            return false;
        }
        for (int i = 0; i < sconfig.length(); i++) {
            JSONObject login = sconfig.optJSONObject(i);
            if (login.optInt("type") == 6) {
                return login.optBoolean("isOpen", false);
            }
        }
        return false;
    }

    //快捷登录开关
    public static boolean IsQuickInitSw() {
        JSONArray sconfig = sConfig_sw;
        if (sconfig == null) {
            return false;
        }
        for (int i = 0; i < sconfig.length(); i++) {
            JSONObject login = sconfig.optJSONObject(i);
            if (login.optInt("type") == 4) {
                return login.optBoolean("isOpen", false);
            }
        }
        return false;
    }

    // 判断是否为默认登录方式
    public static boolean isDefaultLoginType(int type) {
        JSONArray sconfig = sConfig_login;
        if (sconfig == null) {
            return false;
        }
        for (int i = 0; i < sconfig.length(); i++) {
            JSONObject login = sconfig.optJSONObject(i);
            // An entry matches only when it is both open and default. If several match, the first
            // one is enough.
            if (login.optInt("loginType") == type && login.optBoolean("isOpen") && login.optBoolean("isDefault")) {
                return true;
            }
        }
        return false;
    }

    // 判断是否登录方式是否开启
    public static boolean isOpenLoginType(int type) {
        JSONArray sconfig = sConfig_login;
        if (sconfig == null) {
            return false;
        }
        for (int i = 0; i < sconfig.length(); i++) {
            JSONObject login = sconfig.optJSONObject(i);
            if (login.optInt("loginType") == type && login.optBoolean("isOpen")) {
                return true;
            }
        }
        return false;
    }

    // 获取开启的登录方式列表
    public static List<Integer> getLoginTypes() {
        // Keeps array order and any duplicate types. Before parsing it returns an empty list, not
        // null.
        List<Integer> ls = new ArrayList<>();
        JSONArray sconfig = sConfig_login;
        if (sconfig != null) {
            for (int i = 0; i < sconfig.length(); i++) {
                JSONObject login = sconfig.optJSONObject(i);
                if (login.optBoolean("isOpen")) {
                    ls.add(login.optInt("loginType"));
                }
            }
        }
        return ls;
    }

    public static int realNameSwitch() {
        JSONObject sconfig = sConfig_ga;
        if (sconfig == null) {
            return 1;
        }
        // Returns 1 when either the ga section or its "rns" value is absent.
        return sconfig.optInt("rns", 1);
    }

    /**
     * Checks in this order. No ga section gives true, and rns other than 1 gives true. mal set to
     * false gives false. Otherwise the result is true only while server time lies strictly inside
     * the mgst to mget window. Example: with a one-hour window, a server time in the middle gives
     * true, while a server time equal to mgst gives false.
     */
    public static boolean isMal() {
        JSONObject sconfig = sConfig_ga;
        if (sconfig == null) {
            return true;
        }
        if (realNameSwitch() != 1) {    // 实名制开关
            return true;
        }
        if (sconfig.optBoolean("mal", true) == false) {
            return false;
        }

        try {
            String mgst = sconfig.optString("mgst");    // 时段开始
            String mget = sconfig.optString("mget");    // 时段结束
            // Both strings are parsed in the device's default time zone and compared with server
            // milliseconds. A missing or malformed value throws and falls through to the final
            // return true.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date mgstparse = dateFormat.parse(mgst);
            Date mgetparse = dateFormat.parse(mget);
            long nowTime = DataCache.getInstance().getServerTime();
            // 服务器时间是否处于开始时间和结束时间之间
            return nowTime > mgstparse.getTime() && nowTime < mgetparse.getTime();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return true;
    }

    public static String getFCMmlt() {
        JSONObject sconfig = sConfig_ga;
        if (sconfig == null) {
            return "";
        }
        // Returns an empty string when ga is absent, when mlt is missing, or when it reads as
        // "null".
        String mlt = sconfig.optString("mlt");
        if ("null".equals(mlt)) { // 字符串"null"按空处理
            return "";
        }
        return mlt;
    }

    public static int launchType() {
        JSONObject sconfig = sConfig;
        if (sconfig == null) {
            return 1;
        }
        // Returns 1 before parsing and when "launch" is missing.
        return sconfig.optInt("launch", 1);
    }

    /**
     * An entry is enabled only when its exact name appears in the per array. Matching is
     * case-sensitive, and a missing array disables every entry.
     */
    private static boolean menuStatus(String func) {
        JSONArray sconfig = sConfig_per;
        if (sconfig == null) {
            return false;
        }
        for (int i = 0; i < sconfig.length(); i++) {
            if (func.equals(sconfig.optString(i))) {
                return true;
            }
        }
        return false;
    }

    // 注册入口配置
    public static boolean regisetSw() {
        return menuStatus("accountRegistration");
    }

    // 创建子账号入口配置
    public static boolean createSubAccountStatus() {
        return menuStatus("createSubAccount");
    }

    // 编辑子账号入口配置
    public static boolean modifySubAccountStatus() {
        return menuStatus("modifySubAccount");
    }

    // 删除子账号入口配置
    public static boolean removeSubAccountStatus() {
        return menuStatus("removeSubAccount");
    }

    // 账号注销入口配置
    public static boolean accountCancellationStatus() {
        return menuStatus("accountCancellation");
    }

    // 联系客服入口配置
    public static boolean customerService() {
        return menuStatus("customerService");
    }

    // FAQ入口配置
    public static boolean FAQ() {
        return menuStatus("faq");
    }

    // 支付宝授权入口配置
    public static boolean alipayAuth() {
        return menuStatus("alipayAuth");
    }

    /**
     * The config method always gets isNeedEncrypt. For any other api, a missing config gives
     * false, netType 0 gives false and netType 1 gives true. Any other netType gives true only
     * when api is listed in netScope. Example: netType 2 with netScope ["sdk.user.login"] is true
     * for sdk.user.login and false for sdk.user.info.
     */
    public static boolean isNetMedApi(String api) {
        if (UrlConsts.core_config.getMethod().equals(api)) {
            return isNeedEncrypt;
        }
        JSONObject sconfig = sConfig;
        if (sconfig == null) {
            return false;
        }
        int type = sconfig.optInt("netType", 0);
        if (type == 0) {
            return false;
        } else if (type == 1) {
            return true;
        }
        // 其他类型，根据netScope判断
        if (netScope.size() == 0) {
            return false;
        }
        if (netScope.containsKey(api)) {
            return true;
        }
        return false;
    }

    // 获取游戏配置信息
    private static JSONObject sConfig_options;
    /**
     * Each options getter logs the whole options object and returns its key, or an empty string
     * when options or the key is absent.
     */
    public static String getUrlNews() {
        if (sConfig_options == null) {
            return "";
        }
        LogUtil.i(TAG, "getUrlNews: " + sConfig_options.toString());
        return sConfig_options.optString("news");
    }

    public static String getCscid() {
        if (sConfig_options == null) {
            return "";
        }
        LogUtil.i(TAG, "getCscid: " + sConfig_options.toString());
        return sConfig_options.optString("cscid");
    }

    public static String getCsbid() {
        if (sConfig_options == null) {
            return "";
        }
        LogUtil.i(TAG, "getCscid: " + sConfig_options.toString());
        return sConfig_options.optString("csbid");
    }

    public static String getUrlAnnouncement() {
        if (sConfig_options == null) {
            return "";
        }
        LogUtil.i(TAG, "getUrlAnnouncement: " + sConfig_options.toString());
        return sConfig_options.optString("announcement");
    }

    //动态获取FAQ地址
    public static String getUrlFAQ() {
        if (sConfig_options == null) {
            return "";
        }
        LogUtil.i(TAG, "getUrlFAQ: " + sConfig_options.toString());
        String url = sConfig_options.optString("faq");
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("?") > 0) {
                url += "&";
            } else {
                url += "?";
            }
            url += showType;
            try {
                // If the channel call throws or returns something other than a Boolean, the
                // exception is caught and the URL is returned without isLand.
                boolean landscape = (boolean) Extend.getInstance().callFunction("channel", "getOrientation");
                url += "&isLand=" + (landscape ? "true" : "false");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public static String getUrlWucp() {
        if (sConfig_options == null) {
            return "";
        }
        LogUtil.i(TAG, "getUrlWucp: " + sConfig_options.toString());
        String url = sConfig_options.optString("wucp");
        // Uses the same ? or & joining as getUrlFAQ, without the orientation parameter.
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("?") > 0) {
                url += "&";
            } else {
                url += "?";
            }
            url += showType;
        }
        return url;
    }

    public static String getUrlUaca() {
        if (sConfig_options == null) {
            return "";
        }
        LogUtil.i(TAG, "getUrlUaca: " + sConfig_options.toString());
        return sConfig_options.optString("uaca");
    }

    public static String getUrlGcmdp() {
        if (sConfig_options == null) {
            return "";
        }
        LogUtil.i(TAG, "getUrlGcmdp: " + sConfig_options.toString());
        return sConfig_options.optString("gcmdp");
    }

    public static String getUrlUapp() {
        if (sConfig_options == null) {
            return "";
        }
        LogUtil.i(TAG, "getUrlUapp: " + sConfig_options.toString());
        return sConfig_options.optString("uapp");
    }

    /**
     * Returns a JSON string holding the online URL, the content and a filtered module list, and
     * parses the module string itself as a JSON array. Module 2 is kept only when isUserCenter is
     * true, and every other value is kept. Example: "[1,2,3]" gives [1,2,3] for the user center
     * and [1,3] otherwise.
     */
    public static String getUrlCustomerServiceOpt(boolean isUserCenter) {
        if (sConfig_options == null) {
            return "";
        }
        String customerService_module = sConfig_options.optString("customerService_module");
        String customerService_onlineUrl = sConfig_options.optString("customerService_onlineUrl");
        String customerService_content = sConfig_options.optString("customerService_content");
        JSONObject ob = new JSONObject();
        try {
            JSONArray sha = new JSONArray();
            if (!TextUtils.isEmpty(customerService_module)) {
                // A malformed module string leaves the list empty, while the URL and content
                // fields are still returned.
                try {
                    JSONArray array = new JSONArray(customerService_module);
                    for (int i = 0; i < array.length(); i++) {
                        // Elements that are not numbers read as 0 through optInt and are kept.
                        if (array.optInt(i) != 2) {
                            // 只要不是用户中心的入口，那么就是兼容的，都要传递过去
                            sha.put(array.optInt(i));
                        } else {
                            // 如果是用户中心的入口，那么就只有是用户中心的入口时，才传递过去 入口
                            if (isUserCenter) {
                                sha.put(array.optInt(i));
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            ob.put("customerService_onlineUrl", customerService_onlineUrl);
            ob.put("customerService_content", customerService_content);
            ob.put("customerService_module", sha);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ob.toString();
    }

    /**
     * Built the same way as getUrlFAQ from the "customerService" key, without logging the options.
     */
    public static String getUrlCustomerService() {
        if (sConfig_options == null) {
            return "";
        }
        String url = sConfig_options.optString("customerService");
        if (!TextUtils.isEmpty(url)) {
            if (url.indexOf("?") > 0) {
                url += "&";
            } else {
                url += "?";
            }
            url += showType;
            try {
                boolean landscape = (boolean) Extend.getInstance().callFunction("channel", "getOrientation");
                url += "&isLand=" + (landscape ? "true" : "false");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return url;
    }
}
