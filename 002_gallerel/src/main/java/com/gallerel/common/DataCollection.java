/*
 * Builds signed analytics reports for five kinds of events, numbered 1 to 5 by logType, and posts
 * them to a log endpoint. Each public reportCollection method queues work on one shared background
 * thread. There a getArg method wraps a getLogData payload in an envelope, and _reportCollection
 * sends it. Every payload starts from the same device and package fields. The merchant, product
 * and channel IDs and the endpoint URL are derived from DataCache once and kept on the singleton.
 * Calling destroy drops the singleton so the next getInstance rebuilds those cached values, while
 * the static executor lives on.
 */
package com.gallerel.common;

import android.text.TextUtils;

import com.gallerel.core.AccountMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.net.HttpHelper;
import com.gallerel.net.HttpNotifier;
import com.gallerel.util.DeviceUtil;
import com.gallerel.util.HmacSHA256Util;
import com.gallerel.util.LogUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCollection {

    private String TAG = "DataCollection";
    /**
     * Merchant, product and channel IDs are filled lazily by their getters from DataCache. Each
     * stays null until a non-empty value can be derived, and is never reset except by replacing
     * the instance through destroy.
     */
    private String MerchantID;
    private String ProductID;
    private String ChannelID;

    /**
     * Full report URL, built on the first getUrl call and then reused for the life of this
     * instance.
     */
    private String sendUrl;

    /**
     * Table from node code to labelled description, built once per instance as a field initializer
     * so getNode can use it from the first report.
     */
    private Map<String, String> mapNodeS = NodeConfig();

    private DataCollection() {
    }

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private volatile static DataCollection instance = null;

    /**
     * Checks once without the lock for the fast path and again inside it, so two threads racing on
     * first use still create only one instance.
     */
    public static DataCollection getInstance() {
        if (instance == null) {
            synchronized (DataCollection.class) {
                if (instance == null) {
                    instance = new DataCollection();
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the reference. Tasks already queued keep the old instance they captured and
     * still run with its cached IDs, and the next getInstance builds a fresh one that rereads
     * DataCache.
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * Takes the first four characters of the biz code, and only when the code is longer than four;
     * for example "ABCD5678X" gives "ABCD". An empty result is not cached, so later calls read
     * DataCache again until a value appears.
     */
    private String getMerchantID() {
        if (!TextUtils.isEmpty(MerchantID)) {
            return MerchantID;
        }
        String biz = DataCache.getInstance().getBizCode();
        if (!TextUtils.isEmpty(biz) && biz.length() > 4) {
            MerchantID = biz.substring(0, 4);
            return MerchantID;
        }
        return "";
    }

    /**
     * Takes characters four to eight of the biz code, which needs more than eight characters.
     * "ABCD5678X" gives "5678", but an eight-character "ABCD5678" gives "" here while
     * getMerchantID still gets "ABCD".
     */
    private String getProductID() {
        if (!TextUtils.isEmpty(ProductID)) {
            return ProductID;
        }
        String biz = DataCache.getInstance().getBizCode();
        if (!TextUtils.isEmpty(biz) && biz.length() > 8) {
            ProductID = biz.substring(4, 8);
            return ProductID;
        }
        return "";
    }

    /**
     * Unlike the other two IDs, this one comes from the UX package number, taking its first eight
     * characters when it is longer than eight. An empty result is again left uncached.
     */
    private String getChannelID() {
        if (!TextUtils.isEmpty(ChannelID)) {
            return ChannelID;
        }
        String biz = DataCache.getInstance().getUxPackageNo();
        if (!TextUtils.isEmpty(biz) && biz.length() > 8) {
            ChannelID = biz.substring(0, 8);
            return ChannelID;
        }
        return "";
    }

    /**
     * Appends the report path to the base URL from DataCache. Once built the value is reused, so a
     * base URL changed in DataCache later is only picked up after destroy and a new instance.
     */
    private String getUrl() {
        if (!TextUtils.isEmpty(sendUrl)) {
            return sendUrl;
        }
        String url = DataCache.getInstance().getUrl();
        sendUrl = url + "/sdk/log/report";
        return sendUrl;
    }

    /**
     * Envelope fields shared by all five report types. requestTime is whole seconds since the
     * epoch sent as a string, so 1700000000123 ms becomes "1700000000". If a put fails, the error
     * is logged and the partly filled object is still returned.
     */
    private JSONObject getCommon2() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("requestTime", "" + System.currentTimeMillis() / 1000);
            obj.put("merchantID", getMerchantID());
            obj.put("productID", getProductID());
            obj.put("channelID", getChannelID());
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * Device, network and package fields that every payload starts from; each getLogData method
     * adds its own keys on top of this object. Any exception stops the filling and is logged, and
     * the keys set so far are still sent.
     */
    private JSONObject getLogDataCommon() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("IP", DeviceUtil.getIp());
            // Sends the network type from DeviceUtil minus one, so a value of 2 is reported as 1.
            obj.put("NetwordState", DeviceUtil.getNetworkTypeSev() - 1);
            obj.put("WifiName", DeviceUtil.getWifiName());
            obj.put("DeviceCode", DeviceUtil.getAndroidID());
            obj.put("IMEICode", DeviceUtil.getIMEI());
            obj.put("IDFACode", "");
            obj.put("IDFVCode", "");
            obj.put("OAIDCode", DeviceUtil.getOaid());
            obj.put("DeviceType", DeviceUtil.getModel());
            obj.put("SystemType", 1); // 1=android
            obj.put("SystemVersion", DeviceUtil.getSystemVersion());

            JSONObject extendedField = new JSONObject();
            // ExtendedField is stored as a JSON string, not a nested object, holding only the
            // emulator flag (1 or 0); getLogData3 may replace it with the caller's own extended
            // data.
            int simulator = (DeviceUtil.isEmulator() ? 1 : 0);
            extendedField.put("Simulator", simulator);
            obj.put("ExtendedField", extendedField.toString());

            obj.put("MerchantID", getMerchantID());
            obj.put("ProductID", getProductID());
            obj.put("ChannelID", getChannelID());
            obj.put("ChannelSubcode", DataCache.getInstance().getCpPackageNo());
            obj.put("UxPackageNo", DataCache.getInstance().getUxPackageNo());
            // RecordTime is a number of seconds here, whereas the envelope's requestTime is a
            // string.
            obj.put("RecordTime", System.currentTimeMillis() / 1000);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * Returns the logged-in user's uid as text, or "" when no user is logged in.
     */
    private String getUid() {
        if (AccountMgr.getInstance().getLoginUser() != null) {
            return "" + AccountMgr.getInstance().getLoginUser().getUid();
        } else {
            return "";
        }
    }

    /**
     * Returns the sub account ID only while AccountMgr reports a sub account login, otherwise "".
     */
    private String getSubAccId() {
        if (!AccountMgr.getInstance().isLoginSub()) {
            return "";
        } else {
            return AccountMgr.getInstance().getSubAccountId();
        }
    }

    // 1.日志描述 注册日志
    private JSONObject getLogData1(String uid, int regiestType) {
        // Registration payload: the caller supplies the uid as a string and the registration type,
        // and both are added to the common fields.
        JSONObject obj = getLogDataCommon();
        try {
            obj.put("UID", uid);
            obj.put("RegisterType", regiestType);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    // 2.日志描述 账号授权日志
    private JSONObject getLogData2(long uid, String account, String name) {
        // Account authorisation payload; the numeric uid is sent as a string and RegisterType is
        // fixed at 0.
        JSONObject obj = getLogDataCommon();
        try {
            obj.put("UID", "" + uid);
            obj.put("OpenID", account);
            obj.put("NickName", name);
            obj.put("RegisterType", 0);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    // 3.日志描述 充值订单日志
    private JSONObject getLogData3(String UxOrderNO, String CpOrderNO, String Gateway, BigDecimal Price, BigDecimal PayAmt,
                                   int OrderStatus, String goodId, String goodName, String ExtendedField,
                                   String RechargeChannelConfigId, String SecondLevelConfigId) {
        // Order payload built in three guarded stages, so a failure in a later stage does not lose
        // the earlier ones. UID and OpenID come from the current login state rather than from
        // parameters.
        JSONObject obj = getLogDataCommon();
        try {
            obj.put("UxOrderNO", UxOrderNO);
            obj.put("CpOrderNO", CpOrderNO);
            obj.put("ThirdOrderNO", "");
            obj.put("UID", getUid()); // 账户的uid
            obj.put("OpenID", getSubAccId());
            obj.put("RechargeChannelConfigId", RechargeChannelConfigId);
            obj.put("SecondLevelConfigId", SecondLevelConfigId);
            obj.put("Gateway", Gateway);
            // Price and PayAmt are put as BigDecimal values, leaving their number formatting to
            // JSONObject.
            obj.put("Price", Price);
            obj.put("PayAmt", PayAmt);
            obj.put("OrderStatus", OrderStatus);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
            // Returning here skips the extended field and goods info stages, so the payload
            // carries only what was filled before the failure.
            return obj;
        }
        try {
            // When the caller passes extended data, it must be a JSON object string; the emulator
            // flag is added to it and it replaces the common ExtendedField. If parsing fails, the
            // put below never runs, so the common ExtendedField from getLogDataCommon stays.
            if (!TextUtils.isEmpty(ExtendedField)) {
                JSONObject ExtendedFieldobj = new JSONObject(ExtendedField);
                int simulator = (DeviceUtil.isEmulator() ? 1 : 0);
                ExtendedFieldobj.put("Simulator", simulator);
                obj.put("ExtendedField", ExtendedFieldobj.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Goods id and name are sent as a JSON string under GoodInfo, in the same way as
        // ExtendedField.
        try {
            JSONObject GoodInfo = new JSONObject();
            GoodInfo.put("goodId", goodId);
            GoodInfo.put("goodName", goodName);
            obj.put("GoodInfo", GoodInfo.toString());
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    // 4.日志描述 日志存储点 记录日志埋点
    private JSONObject getLogData4(String NodeID, String uid, boolean isSucc, String ErrorInfo) {
        JSONObject obj = getLogDataCommon();
        try {
            // An empty uid falls back to the logged-in user's uid; reportCollection4 with an
            // ErrorInfo always passes "" to reach this fallback.
            obj.put("UID", TextUtils.isEmpty(uid) ? getUid() : uid);
            obj.put("OpenID", getSubAccId());
            // The node code is replaced by its labelled text from the table when known, so "1201"
            // becomes its entry beginning "1201-"; unknown codes pass through unchanged.
            obj.put("NodeID", getNode(NodeID));
            int NodeState = 1;
            if (isSucc) {
                NodeState = 1;
            } else {
                NodeState = 0;
            }
            obj.put("NodeState", NodeState); //0.失败 1.成功
            obj.put("ErrorInfo", ErrorInfo);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    // 5.日志描述 登录日志
    private JSONObject getLogData5(long uid, String subAccId, int LoginType) {
        // Login payload: uid and sub account ID come from the caller, not from AccountMgr as in
        // the order and node payloads.
        JSONObject obj = getLogDataCommon();
        try {
            obj.put("UID", "" + uid);   // 账户的uid
            obj.put("OpenID", subAccId);
            obj.put("LoginType", LoginType);
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * Signing key built from the three IDs joined by colons, such as "ABCD:5678:12345678". Any ID
     * not yet derivable appears as an empty part, for example "ABCD::".
     */
    private String getKey() {
        String key = getMerchantID() + ":" + getProductID() + ":" + getChannelID();
        return key;
    }

    // 1 日志参数2 注册日志
    private String getArg1(String uid, int regiestType) {
        // Envelope for registration reports. The payload is embedded as a JSON string under
        // logData. The signer is called before sign and signType are added, so the object it
        // receives holds only the envelope fields, logType and logData. getArg2 to getArg5 follow
        // the same pattern and differ only in logType and payload.
        JSONObject obj = getCommon2();
        try {
            obj.put("logType", 1);
            JSONObject mObject = getLogData1(uid, regiestType);
            obj.put("logData", mObject.toString());
            String sign = HmacSHA256Util.SignDesposit(obj, getKey());
            obj.put("sign", sign);
            obj.put("signType", "HMAC-SHA256");
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        // If any step throws, the partly built envelope, possibly without a signature, is still
        // returned and sent.
        return obj.toString();
    }

    // 2 日志参数2 账号授权日志
    private String getArg2(long uid, String account, String name) {
        JSONObject obj = getCommon2();
        try {
            obj.put("logType", 2);
            JSONObject mObject = getLogData2(uid, account, name);
            obj.put("logData", mObject.toString());
            String sign = HmacSHA256Util.SignDesposit(obj, getKey());
            obj.put("sign", sign);
            obj.put("signType", "HMAC-SHA256");
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj.toString();
    }

    // 3 日志参数2 充值订单日志
    private String getArg3(String UxOrderNO, String CpOrderNO, String Gateway, BigDecimal Price, BigDecimal PayAmt,
                           int OrderStatus, String goodId, String goodName, String ExtendedField,
                           String RechargeChannelConfigId, String SecondLevelConfigId) {
        JSONObject obj = getCommon2();
        try {
            obj.put("logType", 3);
            JSONObject mObject = getLogData3(UxOrderNO, CpOrderNO, Gateway, Price, PayAmt, OrderStatus, goodId, goodName, ExtendedField,
                    RechargeChannelConfigId, SecondLevelConfigId);
            obj.put("logData", mObject.toString());
            String sign = HmacSHA256Util.SignDesposit(obj, getKey());
            obj.put("sign", sign);
            obj.put("signType", "HMAC-SHA256");
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj.toString();
    }

    // 4 日志参数2 日志存储点 记录日志埋点
    private String getArg4(String NodeID, String uid, boolean isSucc, String ErrorInfo) {
        JSONObject obj = getCommon2();
        try {
            obj.put("logType", 4);
            JSONObject mObject = getLogData4(NodeID, uid, isSucc, ErrorInfo);
            obj.put("logData", mObject.toString());
            String sign = HmacSHA256Util.SignDesposit(obj, getKey());
            obj.put("sign", sign);
            obj.put("signType", "HMAC-SHA256");
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj.toString();
    }

    // 5 日志参数2 登录日志
    private String getArg5(long uid, String subAccId, int LoginType) {
        JSONObject obj = getCommon2();
        try {
            obj.put("logType", 5);
            JSONObject mObject = getLogData5(uid, subAccId, LoginType);
            obj.put("logData", mObject.toString());
            String sign = HmacSHA256Util.SignDesposit(obj, getKey());
            obj.put("sign", sign);
            obj.put("signType", "HMAC-SHA256");
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj.toString();
    }

    /**
     * One static worker thread is shared by every instance, so reports are built and posted
     * strictly in submission order and execute returns to the caller at once. Because building
     * happens on this thread, login and device values are read when the task runs, not when the
     * report was requested.
     */
    private static final ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    // 1.日志描述 注册日志
    public void reportCollection1(final String uid, final int regiestType) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String arg = getArg1(uid, regiestType);
                _reportCollection(arg);
            }
        });
    }

    // 2.日志描述 账号授权日志
    public void reportCollection2(final long uid, final String account, final String name) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String arg = getArg2(uid, account, name);
                _reportCollection(arg);
            }
        });
    }

    // 3.日志描述 充值订单日志
    public void reportCollection3(final String UxOrderNO, final String CpOrderNO, final String Gateway, final BigDecimal Price, final BigDecimal PayAmt,
                                  final int OrderStatus, final String goodId, final String goodName, final String ExtendedField) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // This overload leaves both recharge config IDs empty.
                String arg = getArg3(UxOrderNO, CpOrderNO, Gateway, Price, PayAmt, OrderStatus, goodId, goodName, ExtendedField, "", "");
                _reportCollection(arg);
            }
        });
    }

    public void reportCollection3(final String UxOrderNO, final String CpOrderNO, final String Gateway, final BigDecimal Price, final BigDecimal PayAmt,
                                  final int OrderStatus, final String goodId, final String goodName, final String ExtendedField,
                                  final String RechargeChannelConfigId, final String SecondLevelConfigId) {
        // Logs the order number on the caller thread before queuing.
        LogUtil.i(TAG, "reportCollection3: " + UxOrderNO);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String arg = getArg3(UxOrderNO, CpOrderNO, Gateway, Price, PayAmt, OrderStatus, goodId, goodName, ExtendedField,
                        RechargeChannelConfigId, SecondLevelConfigId);
                _reportCollection(arg);
            }
        });
    }

    /**
     * Turns an ErrorInfo into a failure report. Code and message are always joined with " - ", and
     * channel code and channel message are appended only when non-empty. So code "E1", message
     * "timeout", an empty channel code and channel message "x" give "E1 - timeout - x". errorCode
     * must not be null, since its getters are called directly.
     */
    public void reportCollection4(final String NodeID, ErrorInfo errorCode) {
        String code = errorCode.getCode();
        String msg = errorCode.getErrMsg();
        String st = code + " - " + msg;
        if (!TextUtils.isEmpty(errorCode.channelCode)) {
            st = st + " - " + errorCode.channelCode;
        }
        if (!TextUtils.isEmpty(errorCode.channelErrMsg)) {
            st = st + " - " + errorCode.channelErrMsg;
        }
        // Passes an empty uid so getLogData4 fills in the logged-in user's uid.
        reportCollection4(NodeID, "", false, st);
    }

    // 4.日志描述 日志存储点 记录日志埋点
    public void reportCollection4(final String NodeID, final String uid, final boolean isSucc, final String ErrorInfo) {
        LogUtil.i(TAG, "LG4 nodeId = " + NodeID + " isSucc: " + isSucc);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String arg = getArg4(NodeID, uid, isSucc, ErrorInfo);
                _reportCollection(arg);
            }
        });
    }

    // 5.日志描述 登录日志
    public void reportCollection5(final long uid, final String subAccId, final int LoginType) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String arg = getArg5(uid, subAccId, LoginType);
                _reportCollection(arg);
            }
        });
    }

    /**
     * Posts the signed JSON to the cached report URL. Both callbacks are empty and any exception
     * thrown while posting is swallowed, so callers never see the outcome of a report.
     */
    private void _reportCollection(final String arg) {
        try {
            String url = getUrl();
            HttpHelper.post(url, arg, new HttpNotifier(UrlConsts.sdk_log_report) {

                @Override
                public void doSuccessData(JSONObject data) {

                }

                @Override
                public void onFailed(ErrorInfo error) {

                }
            });
        } catch (Throwable e) {
        }
    }

    /**
     * Looks up the labelled node text, returning the code itself when the table is missing or has
     * no entry.
     */
    private String getNode(String nodeId) {
        if (mapNodeS == null) {
            return nodeId;
        }
        if (mapNodeS.containsKey(nodeId)) {
            return mapNodeS.get(nodeId);
        } else {
            return nodeId;
        }
    }

    /**
     * Table of node codes, each mapped to the same code followed by a dash and its event label.
     * The labels cover SDK start-up, login screens and methods, registration, sub accounts and
     * real-name verification. Codes not listed here are reported as given.
     */
    private Map<String, String> NodeConfig() {
        Map<String, String> mp = new HashMap<>();
        mp.put("1000", "1000-获取SDK初始化参数");
        mp.put("1100", "1100-隐私界面弹出显示");
        mp.put("1101", "1101-隐私界面同意并继续按钮点击");
        mp.put("1102", "1102-隐私界面不同意按钮点击");
        mp.put("1103", "1103-隐私界面不同意并退出游戏按钮点击");
        mp.put("1104", "1104-协议界面弹出显示");
        mp.put("1105", "1105-协议界面已阅读按钮点击");
        mp.put("1200", "1200-SDK初始化开始");
        mp.put("1201", "1201-SDK初始化完成");
        mp.put("1202", "1202-判断游戏是否强更");
        mp.put("1203", "1203-游戏包下载");
        mp.put("1204", "1204-游戏包安装");
        mp.put("1205", "1205-判断SDK是否热更");
        mp.put("1206", "1206-热更资源下载");
        mp.put("1207", "1207-热更完成");
        mp.put("1251", "1251-获取主界面配置-账号密码登录");
        mp.put("1252", "1252-获取主界面配置-手机验证码登录");
        mp.put("1253", "1253-获取主界面配置-手机一键登录");
        mp.put("1254", "1254-获取主界面配置-自定义登录");
        mp.put("1261", "1261-账号密码登录弹出显示");
        mp.put("1262", "1262-手机验证码登录弹出显示");
        mp.put("1263", "1263-手机一键登录弹出显示");
        mp.put("1264", "1264-自定义登录弹出显示");
        mp.put("1271", "1271-手机一键登录隐藏");
        mp.put("1280", "1280-自定义登录-一键登录点击");
        mp.put("1281", "1281-自定义登录-短信登录点击");
        mp.put("1282", "1282-自定义登录-游客登录点击");
        mp.put("1283", "1283-自定义登录-账密登录点击");
        mp.put("1284", "1284-自定义登录-QQ登录点击");
        mp.put("1285", "1285-自定义登录-微信登录点击");
        mp.put("1301", "1301-账密登录按钮点击");
        mp.put("1302", "1302-手机验证码登录按钮点击");
        mp.put("1304", "1304-手机一键登录按钮点击");
        mp.put("1310", "1310-同意协议按钮点击");
        mp.put("1311", "1311-其他登录方式按钮点击");
        mp.put("1312", "1312-其他登录方式-一键登录点击");
        mp.put("1313", "1313-其他登录方式-短信登录点击");
        mp.put("1314", "1314-其他登录方式-游客登录点击");
        mp.put("1315", "1315-其他登录方式-账密登录点击");
        mp.put("1316", "1316-其他登录方式-QQ登录点击");
        mp.put("1317", "1317-其他登录方式-微信登录点击");
        mp.put("1320", "1320-主界面快捷方式-一键登录点击");
        mp.put("1321", "1321-主界面快捷方式-短信登录点击");
        mp.put("1322", "1322-主界面快捷方式-游客登录点击");
        mp.put("1323", "1323-主界面快捷方式-账密登录点击");
        mp.put("1324", "1324-主界面快捷方式-QQ登录点击");
        mp.put("1325", "1325-主界面快捷方式-微信登录点击");
        mp.put("1330", "1330-登录主界面客服按钮点击");
        mp.put("1331", "1331-客服子界面在线客服点击");
        mp.put("1340", "1340-手机验证码登录-手机号码输入框点击");
        mp.put("1341", "1341-手机验证码登录-获取验证码点击");
        mp.put("1342", "1342-手机验证码登录-滑动验证码窗口弹出");
        mp.put("1343", "1343-手机验证码登录-滑动验证码验证失败");
        mp.put("1344", "1344-手机验证码登录-滑动验证码验证通过");
        mp.put("1345", "1345-手机验证码登录-验证码输入框点击");
        mp.put("1350", "1350-账密登录-账号输入框点击");
        mp.put("1351", "1351-账密登录-密码输入框点击");
        mp.put("1352", "1352-账密登录-注册新用户");
        mp.put("1360", "1360-账密注册-账号输入框点击");
        mp.put("1361", "1361-账密注册-密码1输入框点击");
        mp.put("1362", "1362-账密注册-密码2输入框点击");
        mp.put("1363", "1363-账密注册-注册按钮点击");
        mp.put("1364", "1364-账密注册-滑动验证码窗口弹出");
        mp.put("1365", "1365-账密注册-滑动验证码验证失败");
        mp.put("1366", "1366-账密注册-滑动验证码验证通过");
        mp.put("1370", "1370-短信登录-手机号码输入框点击");
        mp.put("1371", "1371-短信登录-下一步按钮点击");
        mp.put("1372", "1372-短信登录-验证码界面输入框点击");
        mp.put("1373", "1373-短信登录-验证码界面重新发送点击");
        mp.put("1374", "1374-短信登录-滑动验证码窗口弹出");
        mp.put("1375", "1375-短信登录-滑动验证码验证失败");
        mp.put("1376", "1376-短信登录-滑动验证码验证通过");
        mp.put("1400", "1400-平台主账号游客登录");
        mp.put("1401", "1401-平台主账号账密登录");
        mp.put("1402", "1402-平台主账号缓存登录");
        mp.put("1403", "1403-平台主账号手机验证码登录");
        mp.put("1405", "1405-平台主账号手机一键登录");
        mp.put("1406", "1406-平台主账号第三方QQ登录");
        mp.put("1407", "1407-平台主账号第三方微信登录");
        mp.put("1409", "1409-平台主账号联运登录");
        mp.put("1500", "1500-平台主账号游客注册");
        mp.put("1501", "1501-平台主账号账密注册");
        mp.put("1503", "1503-平台主账号手机验证码注册");
        mp.put("1505", "1505-平台主账号手机一键注册");
        mp.put("1506", "1506-平台主账号第三方QQ注册");
        mp.put("1507", "1507-平台主账号第三方微信注册");
        mp.put("1509", "1509-平台主账号联运注册");
        mp.put("1520", "1520-小号昵称输入窗口弹出");
        mp.put("1521", "1521-小号昵称输入框点击");
        mp.put("1522", "1522-小号昵称确认按钮点击");
        mp.put("1530", "1530-小号选择界面窗口弹出");
        mp.put("1531", "1531-小号选择界面小号按钮点击");
        mp.put("1532", "1532-小号选择界面登录按钮点击");
        mp.put("1533", "1533-小号选择界面新建按钮点击");
        mp.put("1534", "1534-小号选择界面删除按钮点击");
        mp.put("1600", "1600-平台子账号注册");
        mp.put("1601", "1601-平台子账号登录");
        mp.put("1602", "1602-SDK返还登录Token");
        mp.put("1700", "1700-实名认证窗口弹出");
        mp.put("1701", "1701-实名认证玩家关闭验证窗口");
        mp.put("1702", "1702-实名认证点击输入姓名");
        mp.put("1703", "1703-实名认证点击输入身份证号码");
        mp.put("1704", "1704-实名认证点击提交实名认证信息");
        mp.put("1705", "1705-实名认证结果");
        mp.put("1706", "1706-支付宝认证按钮点击");
        return mp;
    }

}
