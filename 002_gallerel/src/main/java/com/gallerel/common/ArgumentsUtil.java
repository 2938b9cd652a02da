/*
 * Builds the signed JSON request bodies that the SDK sends to its server: payments, configuration,
 * account registration and login, sub-accounts, binding, SMS, coupons, forms, logs and more. Each
 * public builder starts from getCommon's shared header, puts its fields into a bizContent object,
 * stores that object as a JSON string, names the server method from UrlConsts, and passes
 * everything to sign. sign first lets encrypt AES-encrypt bizContent for the methods SdkConfig
 * selects, then adds an HMAC-SHA256 signature keyed by hmacKey. The receiver gets both that key
 * and aesKey inside the RSA-encrypted tk token, which getTk builds once and caches.
 */
package com.gallerel.common;

import android.text.TextUtils;

import com.gallerel.core.ChannelMgr;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.LogItemDto;
import com.gallerel.entity.UGameRoleInfo;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.pay.UXPay;
import com.gallerel.util.AESUtil;
import com.gallerel.util.DeviceUtil;
import com.gallerel.util.HmacSHA256Util;
import com.gallerel.util.IPUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.MD5Utils;
import com.gallerel.util.MacUtil;
import com.gallerel.util.RSAUtil;
import com.gallerel.util.Util;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArgumentsUtil {
    /**
     * Log tag for every message from this class; errors go to LogUtil.errorDB under it.
     */
    private static String TAG = "ARG";

    //hmac key
    private static String hmacKey = generateRandomString(32);
    //aes key
    private static String aesKey = AESUtil.createAK();

    /**
     * Cached token, null or empty until getTk first succeeds; after that it is reused unchanged,
     * so it always carries the hmacKey and aesKey above.
     */
    private static String token;

    /**
     * Monitor for getTk, so threads that ask for the token at the same moment build and cache it
     * only once.
     */
    private static Object lock = new Object();

    /**
     * Picks each of the length characters on its own with SecureRandom.nextInt(62), so each index
     * is 0 to 61 and the result uses only ASCII letters and digits. For length 32 that gives 62^32
     * possible keys.
     */
    private static String generateRandomString(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            int index = random.nextInt(chars.length());
            sb.append(chars.charAt(index));
        }
        String t = sb.toString();
        // The characters are all ASCII, so encoding to UTF-8 and decoding again gives back the
        // same string.
        byte[] bchars = t.getBytes(StandardCharsets.UTF_8);
        return new String(bchars);
    }

    /**
     * Returns the per-process HMAC key; sign passes it to HmacSHA256Util.SignDesposit.
     */
    public static String getHk() {
        return hmacKey;
    }

    //tk = RSA(hk, ak) + "." + MD5 signature, built once and cached
    private static String getTk() {
        // The check and the build both happen inside the lock, so a second caller waits and then
        // gets the cached value rather than building a second token.
        synchronized (lock) {
            // Returns the cached token when one exists. A failed earlier attempt leaves token
            // empty, so the build is tried again on the next call.
            if (!TextUtils.isEmpty(token)) {
                LogUtil.d(TAG, "tk:" + token);
                return token;
            }
            // The plaintext is a small JSON object, {"hk": hmacKey, "ak": aesKey}, which only the
            // holder of the matching RSA private key can read.
            JSONObject obj = new JSONObject();
            try {
                obj.put("hk", hmacKey);
                obj.put("ak", aesKey);
                LogUtil.d(TAG, "getTk");

                // The RSA public key comes from DataCache, so DataCache must already hold it when
                // the first request is built; otherwise the catch below returns an empty token.
                String eStr = RSAUtil.encrypt(obj.toString(), DataCache.getInstance().getPublicKey());
                // Integrity tag over the ciphertext tied to the app. For example, with appId 1001
                // and ciphertext C, the digest input is "ux.1001.C", and the token becomes "C."
                // followed by that digest.
                String tkSignature = MD5Utils.getMD5Str32("ux." + DataCache.getInstance().getAppId() + "." + eStr);
                token = eStr + "." + tkSignature;
                LogUtil.d(TAG, "tk:" + token);
                return token;
            } catch (Throwable e) {
                LogUtil.errorDB(TAG, e);
                return "";
            }
        }
    }

    /**
     * Smaller header than getCommon: only signType, bizCode, appId and tk, with no timestamp,
     * package numbers, net flag or sdkVersion.
     */
    private static JSONObject getCommon2() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("signType", "HMAC-SHA256");
            obj.put("bizCode", DataCache.getInstance().getBizCode());
            obj.put("appId", DataCache.getInstance().getAppId());
            obj.put("tk", getTk());
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * Short device block with the OAID sent under the key deviceId. The bind, event, SMS-ticket,
     * password and inherit-code requests nest it as "environment".
     */
    private static JSONObject getEnvironment() {
        JSONObject obj = new JSONObject();
        try {
            //手机型号
            obj.put("model", DeviceUtil.getModel());
            //设备 ID 由 sdk 提供
            obj.put("deviceId", DeviceUtil.getOaid());
            //操作系统版本由 sdk 提供
            obj.put("osVersion", DeviceUtil.getSystemVersion());
            //ip V4 格式
            obj.put("ip", DeviceUtil.getIp());
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * Shared header for every public builder. It reads the current DataCache values on each call,
     * so changes there show up in the next request. net starts false, and encrypt sets it to true
     * when it encrypts bizContent.
     */
    private static JSONObject getCommon() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("signType", "HMAC-SHA256");
            obj.put("bizCode", DataCache.getInstance().getBizCode());
            obj.put("uxPackageNo", DataCache.getInstance().getUxPackageNo());
            obj.put("cpPackageNo", DataCache.getInstance().getCpPackageNo());
            obj.put("appId", DataCache.getInstance().getAppId());
            obj.put("net", false);
            // Stamped fresh on each call, so a body built now and sent later carries the build
            // time.
            obj.put("timestamp", Util.getTimeStamp());
            // The first request in the process triggers the RSA work in getTk. Later ones get the
            // cached string.
            obj.put("tk", getTk());
            obj.put("sdkVersion", UXImpl.getInstance().getSdkVersion());
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * Encryption must come before signing, so the HMAC covers the bizContent and net values that
     * are actually sent. The "sign" key is added last and is therefore not part of the signed
     * data. On any exception the object is returned as it stands, possibly without sign.
     */
    private static JSONObject sign(JSONObject obj, UrlConsts urlConsts) {
        try {
            // encrypt changes the same object in place and returns it, so obj keeps the same
            // identity here; callers reassign it only for uniformity.
            obj = encrypt(obj);
            // The UrlConsts entry is passed along with the key, so the signature routine can treat
            // the method differently. Callers must give the same entry they used for "method".
            String sign = HmacSHA256Util.SignDesposit(obj, getHk(), urlConsts);
            obj.put("sign", sign);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * Reads bizContent and method with optString, which gives an empty string when a key is
     * missing. Callers must therefore set both keys before sign is called.
     */
    private static JSONObject encrypt(JSONObject obj) {
        try {
            String bizContent = obj.optString("bizContent");
            String method = obj.optString("method");
            LogUtil.i(TAG, "bizContent method:" + method + " length:" + bizContent.length());
            // Only methods listed by SdkConfig.isNetMedApi are encrypted. All others leave the
            // body untouched, with net still false from getCommon.
            if (!SdkConfig.isNetMedApi(method)) {
                return obj;
            }
            // The flag is set before encrypting. If AESUtil.encrypt then throws, the catch below
            // leaves net true over the plaintext bizContent.
            obj.put("net", true);
            // The UTF-8 bytes of the bizContent JSON string are encrypted with the key from
            // AESUtil.getAesKey and a null third argument. The ciphertext string replaces the
            // plaintext under the same key.
            String encrypted = AESUtil.encrypt(bizContent.getBytes(StandardCharsets.UTF_8), AESUtil.getAesKey(), null);
            obj.put("bizContent", encrypted);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * Asks the server which payment ways are available for an order amount. It sends the business
     * code, amount, device and IP, plus the UI component codes from UXPay.
     */
    public static String getPayWayStr(UOrderInfo orderInfo) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("businessCode", orderInfo.businessCode);
            // Ecology is fixed at 1 here, as it is in getPayStr.
            bizContent.put("ecology", 1);
            bizContent.put("deviceId", DeviceUtil.getOaid());
            bizContent.put("amount", orderInfo.amount);
            bizContent.put("ip", DeviceUtil.getIp());
            bizContent.put("components", UXPay.getComponentTypeCodes());
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.pay_methods.getMethod());

            obj = sign(obj, UrlConsts.pay_methods);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.d(TAG, "getPayWay-> " + str);
        return str;
    }

    /**
     * Builds the order-creation body from UOrderInfo. All product and payer fields go into
     * bizContent, along with a one-item goodsList built from the order's goods fields.
     */
    public static String getPayStr(UOrderInfo orderInfo) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            //游戏的商品编码，不可重复
            bizContent.put("businessCode", orderInfo.businessCode);
            //商品名称
            bizContent.put("subject", orderInfo.subject);
            //游戏方的订单号
            bizContent.put("outOrderNo", orderInfo.outOrderNo);
            //商品总价,单位是分
            bizContent.put("amount", orderInfo.amount);
            // outAdult is sent only when ChannelMgr reports channel type 1; for every other
            // channel the key is absent.
            if (ChannelMgr.getInstance().getChannelType() == 1) {
                bizContent.put("outAdult", orderInfo.outAdult);
            }
            // 生态,平台预设，0,1
            bizContent.put("ecology", 1);
            //流水账号,可用用户ID
            bizContent.put("outUserId", orderInfo.outUserId);

            // gameRoleInfo must not be null. If it is, the exception is caught below and the
            // returned body has the header only, with no bizContent, method or sign.
            String roleName = orderInfo.gameRoleInfo.getGameRoleName();
            // The role name is left out when it is empty or equals the string "无", so outUserName
            // appears only for a real name.
            if (!TextUtils.isEmpty(roleName) && !"无".equals(roleName)) {
                bizContent.put("outUserName", roleName);
            }
            //游戏方自定义参数
            bizContent.put("outExtendParams", orderInfo.outExtendParams);
            //回调地址，返回地址主域名必须与appId域名一致
            bizContent.put("outNotifyUrl", orderInfo.outNotifyUrl);
            //第三方支付自定义参数
            bizContent.put("payExtendParams", orderInfo.payExtendParams);
            bizContent.put("deviceId", DeviceUtil.getOaid());
            bizContent.put("methodCode", orderInfo.methodCode);
            bizContent.put("couponId", orderInfo.couponId);
            bizContent.put("disToken", orderInfo.disToken);

            bizContent.put("components", UXPay.getComponentTypeCodes());
            // Each order carries exactly one goods entry. The quantity and price come from the
            // order and are not checked against amount here.
            JSONArray goodsList = new JSONArray();
            JSONObject goodInfo = new JSONObject();
            goodInfo.put("goodsId", orderInfo.goodsId);
            goodInfo.put("goodsName", orderInfo.goodsName);
            goodInfo.put("price", orderInfo.goodsPrice);
            goodInfo.put("quantity", orderInfo.quantity);
            goodsList.put(goodInfo);
            bizContent.put("goodsList", goodsList);
            bizContent.put("ip", DeviceUtil.getIp());

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.pay_order_create.getMethod());
            obj = sign(obj, UrlConsts.pay_order_create);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getPayStr-> " + str);
        return str;
    }

    /**
     * Requests the SDK configuration for this app build, channel and the display style stored in
     * DataCache.
     */
    public static String getSdkConfig() {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            // Concatenating with "" sends versionCode as a JSON string here, while
            // getGameUpdateConfig sends the raw value.
            bizContent.put("versionCode", "" + DeviceUtil.getAppVersionCode());
            bizContent.put("channelName", ChannelMgr.getInstance().getChannelName());
            bizContent.put("category", DataCache.getInstance().getShowStyle());
            obj.put("method", UrlConsts.core_config.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.core_config);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getSdkConfig-> " + str);
        return str;
    }

    /**
     * Asks for the forced-update setting for the current app version code. The value is put as
     * returned by DeviceUtil, not turned into a string.
     */
    public static String getGameUpdateConfig() {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("versionCode", DeviceUtil.getAppVersionCode());
            obj.put("method", UrlConsts.force_config.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.force_config);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getGameUpdateConfig-> " + str);
        return str;
    }

    /**
     * Shared base for registration and login: bizContent holds netInfo and deviceInfo, and method
     * is user_register. The result is unsigned, because callers add more fields first and sign
     * afterwards.
     */
    private static JSONObject _getRegiest() {
        JSONObject obj = getCommon();
        try {
            JSONObject bizContent = new JSONObject();
            JSONObject netInfo = new JSONObject();
            netInfo.put("ip", IPUtil.getIP());
            netInfo.put("mac", MacUtil.getMac());
            netInfo.put("wifiName", DeviceUtil.getWifiName());
            netInfo.put("type", DeviceUtil.getNetworkTypeSev());
            bizContent.put("netInfo", netInfo);

            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("model", DeviceUtil.getModel());
            deviceInfo.put("osVersion", DeviceUtil.getSystemVersion());
            //1android，2ios
            deviceInfo.put("type", 1);
            deviceInfo.put("imei", DeviceUtil.getIMEI());
            deviceInfo.put("serialNo", DeviceUtil.getSerialNumber());
            deviceInfo.put("oaid", DeviceUtil.getOaid());
            deviceInfo.put("androidId", DeviceUtil.getAndroidID());
            bizContent.put("deviceInfo", deviceInfo);
            // bizContent is stored as a string, so callers must parse it back into a JSONObject to
            // add fields and then store it as a string again.
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_register.getMethod());
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * Account registration: regType 2, with a payload of the account name, the MD5 of the password
     * from MD5Utils.getMD5Str, and the ticket. It reuses the unsigned base from _getRegiest and
     * signs it as user_register.
     */
    public static String getAccountRegiest(String account, String pwd, String ticket) {
        JSONObject obj = _getRegiest();

        try {
            // getString throws if _getRegiest failed before storing bizContent. The catch then
            // returns the unsigned header.
            String biz = obj.getString("bizContent");
            JSONObject bizContent = new JSONObject(biz);
            bizContent.put("regType", 2);
            JSONObject payload = new JSONObject();
            //账号注册
            payload.put("account", account);
            payload.put("pwd", MD5Utils.getMD5Str(pwd));
            payload.put("ticket", "999999999");
            payload.put("ticket", ticket);
            bizContent.put("payload", payload);
            obj.put("bizContent", bizContent.toString());

            obj = sign(obj, UrlConsts.user_register);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getAccountRegiest-> " + str);
        return str;
    }

    /**
     * Guest registration: regType 1 with an empty payload object and no credentials. The device
     * and network blocks come from _getRegiest.
     */
    public static String getTouristRegiest() {
        JSONObject obj = _getRegiest();

        try {
            String biz = obj.getString("bizContent");
            JSONObject bizContent = new JSONObject(biz);
            //游客注册
            JSONObject payload = new JSONObject();
            bizContent.put("regType", 1);
            bizContent.put("payload", payload);
            obj.put("bizContent", bizContent.toString());

            obj = sign(obj, UrlConsts.user_register);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getTouristRegiest-> " + str);
        return str;
    }

    /**
     * Login reuses the registration base, adds the caller's loginType and payload, and changes
     * method to user_login. The signature uses that same entry, so the method name and the signing
     * stay in step.
     */
    public static String getLogin(int loginType, JSONObject payload) {
        JSONObject obj = _getRegiest();
        try {
            String biz = obj.getString("bizContent");
            JSONObject bizContent = new JSONObject(biz);
            bizContent.put("loginType", loginType);
            bizContent.put("payload", payload);

            // This replaces the user_register method that _getRegiest set. Without it the body
            // would claim a register call while being signed as a login.
            obj.put("method", UrlConsts.user_login.getMethod());
            obj.put("bizContent", bizContent.toString());

            obj = sign(obj, UrlConsts.user_login);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.d(TAG, "getLogin-> " + str);
        return str;
    }

    /**
     * Creates a sub-account under the current user. It sends a full inline environment block and
     * the chosen name.
     */
    public static String getSubAccountCreate(String name, String code) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            JSONObject environment = new JSONObject();
            //用户IP地址，V4或V6
            environment.put("ip", IPUtil.getIP());
            //用户媒体 ID，该参数并非广告标识 主要用来内部统计，为了能计算准确的日活数据，三方拿不到广告标识可不传
            environment.put("oaid", DeviceUtil.getOaid());
            //android机型id且只能android请求才需要请求
            environment.put("androidId", DeviceUtil.getAndroidID());
            //设备型号，例如 iPhone11,2

            environment.put("model", DeviceUtil.getModel());
            //系统版本号，例如 10.0,12.0.2
            environment.put("osVersion", DeviceUtil.getSystemVersion());
            //只能android请求才可以获取，否则传空 号段+MAC+序列号+Android_ID 取 MD5 的三方产权
            environment.put("imei", DeviceUtil.getIMEI());
            //只能android请求才可以获取，否则传空
            environment.put("serialNo", DeviceUtil.getSerialNumber());
            bizContent.put("environment", environment);
            bizContent.put("subAcctName", name);

            // inheritCode is sent only when a non-empty code is given; null or "" leaves the key
            // out.
            if (!TextUtils.isEmpty(code)) {
                bizContent.put("inheritCode", code);
            }

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.subaccount_create.getMethod());

            obj = sign(obj, UrlConsts.subaccount_create);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getSubAccountCreate-> " + str);
        return str;
    }

    /**
     * Renames the sub-account with the given id. No environment block is attached.
     */
    public static String getSubAccountUpdate(String subAcctId, String name) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("subAcctId", subAcctId);
            bizContent.put("subAcctName", name);

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.subaccount_modify.getMethod());

            obj = sign(obj, UrlConsts.subaccount_modify);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getSubAccountUpdate-> " + str);
        return str;
    }

    /**
     * Removes the sub-account with the given id; bizContent holds only that id.
     */
    public static String getSubAccountDel(String subAcctId) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("subAcctId", subAcctId);

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.subaccount_remove.getMethod());

            obj = sign(obj, UrlConsts.subaccount_remove);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getSubAccountDel-> " + str);
        return str;
    }

    /**
     * Logs in as the given sub-account, with the same inline environment fields that
     * getSubAccountCreate sends.
     */
    public static String getSubAccountLogin(String subAcctId) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            JSONObject environment = new JSONObject();
            //用户IP地址，V4或V6
            environment.put("ip", IPUtil.getIP());
            //用户媒体 ID，该参数并非广告标识 主要用来内部统计，为了能计算准确的日活数据，三方拿不到广告标识可不传
            environment.put("oaid", DeviceUtil.getOaid());
            //android机型id且只能android请求才需要请求
            environment.put("androidId", DeviceUtil.getAndroidID());
            //设备型号，例如 iPhone11,2

            environment.put("model", DeviceUtil.getModel());
            //系统版本号，例如 10.0,12.0.2
            environment.put("osVersion", DeviceUtil.getSystemVersion());
            //只能android请求才可以获取，否则传空 号段+MAC+序列号+Android_ID 取 MD5 的三方产权
            environment.put("imei", DeviceUtil.getIMEI());
            //只能android请求才可以获取，否则传空
            environment.put("serialNo", DeviceUtil.getSerialNumber());
            bizContent.put("environment", environment);

            bizContent.put("subAcctId", subAcctId);

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.subaccount_login.getMethod());

            obj = sign(obj, UrlConsts.subaccount_login);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getSubAccountLogin-> " + str);
        return str;
    }

    /**
     * Binds a third-party account, using the authorization code the caller supplies. bindType 2
     * marks this kind of binding, next to 1 (mobile bind) and 3 (mobile re-bind) below.
     */
    public static String getBindWx(String code) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            JSONObject WeChat = new JSONObject();
            WeChat.put("code", code);
            bizContent.put("WeChat", WeChat);
            //绑定方式
            bizContent.put("bindType", 2);
            bizContent.put("environment", getEnvironment());
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_bind.getMethod());

            obj = sign(obj, UrlConsts.user_bind);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getPromoteWx-> " + str);
        return str;
    }

    /**
     * Changes the bound mobile number with bindType 3. Unlike getBindMobile, it also carries the
     * ticket from an earlier verification step.
     */
    public static String getUpdateBindMobile(String mobile, String smsCode, String ticket) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            JSONObject mobilePhone = new JSONObject();
            mobilePhone.put("mobileNum", mobile);
            // smsSK is the device UUID from DataCache. getSms sends the same value, so the server
            // can match the SMS code to this device.
            mobilePhone.put("smsSK", DataCache.getInstance().getDeviceUUId());
            mobilePhone.put("smsCode", smsCode);
            mobilePhone.put("ticket", ticket);
            bizContent.put("mobilePhone", mobilePhone);
            //绑定方式
            bizContent.put("bindType", 3);
            bizContent.put("environment", getEnvironment());
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_bind.getMethod());

            obj = sign(obj, UrlConsts.user_bind);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getUpdateBindMobile-> " + str);
        return str;
    }

    /**
     * First-time mobile binding with bindType 1, using the number and the SMS code it received,
     * and no ticket.
     */
    public static String getBindMobile(String mobile, String smsCode) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            JSONObject mobilePhone = new JSONObject();
            mobilePhone.put("mobileNum", mobile);
            mobilePhone.put("smsSK", DataCache.getInstance().getDeviceUUId());
            mobilePhone.put("smsCode", smsCode);
            bizContent.put("mobilePhone", mobilePhone);
            //绑定方式
            bizContent.put("bindType", 1);

            bizContent.put("environment", getEnvironment());

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_bind.getMethod());

            obj = sign(obj, UrlConsts.user_bind);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getBindMobile-> " + str);
        return str;
    }

    /**
     * Sends the real name and ID card number as given, with no local checks.
     */
    public static String getRealName(String idcard, String name) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("realName", name);
            bizContent.put("idCard", idcard);
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_realname.getMethod());

            obj = sign(obj, UrlConsts.user_realname);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getRealName-> " + str);
        return str;
    }

    /**
     * Reports an SDK event, whose type codes are listed below, with optional comma-joined metadata
     * and the device environment.
     */
    public static String getSdkEventReport(int type, String data) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            //1:T日活 2:T-1留存
            //3:T-2留存 4:T-3留存
            //5:T-4留存 6:T-5留存
            //7:T-6留存 8:T-7留存
            //9:T-30留存 10:首次登录
            //11:重复登录
            bizContent.put("type", type);
            //数据,如需拼接多个，以英文逗号隔开
            //预留字段
            bizContent.put("metadata", data);
            //设备信息
            bizContent.put("environment", getEnvironment());
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.sdk_event_report.getMethod());

            obj = sign(obj, UrlConsts.sdk_event_report);

        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getSdkEventReport-> " + str);
        return str;
    }

    /**
     * Online check that can also report which work orders the user has read.
     */
    public static String getInspect(List<String> work_order_ids) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            // A null list leaves readWoIds out, while an empty list sends an empty array.
            if (work_order_ids != null) {
                JSONArray array = new JSONArray(work_order_ids);
                bizContent.put("readWoIds", array);
            }

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_online_inspect.getMethod());

            obj = sign(obj, UrlConsts.user_online_inspect);

        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.i(TAG, "getInspect-> " + str);
        return str;
    }

    /**
     * Media identifier for SMS and token refresh: the OAID when DeviceUtil has a non-empty one,
     * otherwise the device UUID kept in DataCache.
     */
    private static String getAid() {
        String aid = "";
        if (TextUtils.isEmpty(DeviceUtil.getOaid())) {
            aid = DataCache.getInstance().getDeviceUUId();
        } else {
            aid = DeviceUtil.getOaid();
        }
        return aid;
    }

    /**
     * Requests a ticket before an SMS code is sent. The caller supplies the auth model, business
     * type and an authData object, which is nested as given.
     */
    public static String getSmsCodeTicket(int authModel, int bizType, JSONObject authData) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            //认证方式
            bizContent.put("authModel", authModel);
            bizContent.put("bizType", bizType);
            bizContent.put("environment", getEnvironment());
            bizContent.put("authData", authData);

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.smscode_ticket.getMethod());

            obj = sign(obj, UrlConsts.smscode_ticket);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getSmsCodeTicket-> " + str);
        return str;
    }

    /**
     * Asks the server to send an SMS code to the mobile number. bizType takes one of the purpose
     * codes listed below.
     */
    public static String getSms(String mobile, int bizType, String tempTicket) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            //用户手机
            bizContent.put("mobileNum", mobile);
            //SK,和register接口deviceUUId保持一致
            bizContent.put("smsSK", DataCache.getInstance().getDeviceUUId());
            //验证码类型 1:注册  2:绑定手机 3:充值  4:重置密码  5:更换手机 6:删除sk 7:登录 8:注销
            bizContent.put("bizType", bizType);
            //web验证码ticket,非undefined时生效,服务端判空
            bizContent.put("ticket", tempTicket);
            //用户IP，需传v4或者v6格式ip
            bizContent.put("ip", IPUtil.getIP());
            //用户媒体ID，该参数并非广告标识，主要用来内部统计
            bizContent.put("aId", getAid());
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_sms.getMethod());

            obj = sign(obj, UrlConsts.user_sms);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getSms-> " + str);
        return str;
    }

    /**
     * Fetches the user profile. bizContent is the empty object "{}", and the header and token
     * identify the caller.
     */
    public static String getUserInfo() {
        JSONObject obj = getCommon();
        JSONObject object = new JSONObject();
        try {
            obj.put("bizContent", object.toString());
            obj.put("method", UrlConsts.user_info.getMethod());
            obj = sign(obj, UrlConsts.user_info);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.d(TAG, "getUserInfo-> " + str);
        return str;
    }

    /**
     * Exchanges a refresh token for new credentials. It sends the device IP and the getAid
     * identifier as deviceId.
     */
    public static String getRefresh(String refreshToken) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("refreshToken", refreshToken);
            bizContent.put("ip", DeviceUtil.getIp());
            bizContent.put("deviceId", getAid());
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_refresh.getMethod());

            obj = sign(obj, UrlConsts.user_refresh);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getRefresh-> " + str);
        return str;
    }


    /**
     * Changes the password. Both the old and new values are sent as MD5Utils.getMD5Str digests,
     * never as the raw text.
     */
    public static String getUpdatePwd(String originalPwd, String newPwd) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("originalPwd", MD5Utils.getMD5Str(originalPwd));
            bizContent.put("newPwd", MD5Utils.getMD5Str(newPwd));

            bizContent.put("environment", getEnvironment());

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_modifypwd.getMethod());

            obj = sign(obj, UrlConsts.user_modifypwd);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getUpdatePwd-> " + str);
        return str;
    }

    /**
     * Resets the password after SMS verification. It sends the MD5 of the new password, the mobile
     * number, the device smsSK and the verification ticket.
     */
    public static String getResetPwd(String pwd, String mobileNum, String ticket) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("pwd", MD5Utils.getMD5Str(pwd));
            bizContent.put("mobileNum", mobileNum);
            bizContent.put("smsSK", DataCache.getInstance().getDeviceUUId());
            bizContent.put("ticket", ticket);

            bizContent.put("environment", getEnvironment());

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_resetpwd.getMethod());

            obj = sign(obj, UrlConsts.user_resetpwd);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getUpdatePwd-> " + str);
        return str;
    }

    /**
     * Revokes a token of the given type for the given owner code; the meaning of both values is
     * left to the server.
     */
    public static String getRevocation(String type, String token, int owner) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("type", type);
            bizContent.put("token", token);
            bizContent.put("owner", owner);

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_revocation.getMethod());

            obj = sign(obj, UrlConsts.user_revocation);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getRevocation-> " + str);
        return str;
    }

    /**
     * Account cancellation: the caller builds the whole bizContent, and this method only wraps and
     * signs it.
     */
    public static String getCancellation(JSONObject bizContent) {
        JSONObject obj = getCommon();
        try {
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.user_cancellation.getMethod());

            obj = sign(obj, UrlConsts.user_cancellation);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getCancellation-> " + str);
        return str;
    }

    /**
     * Queries the status of one or more orders by number; the list is sent as a JSON array under
     * orderNo.
     */
    public static String getOrderQuery(List<String> orderNos) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            JSONArray array = new JSONArray(orderNos);
            bizContent.put("orderNo", array);

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.pay_order_query.getMethod());

            obj = sign(obj, UrlConsts.pay_order_query);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getOrderQuery-> " + str);
        return str;
    }

    /**
     * Asks the server to generate a slider check for a principal and business type.
     * getSliderVerify later sends back the slide track for it.
     */
    public static String getSliderGenerate(String princpal, int bussinessType) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("princpal", princpal);
            bizContent.put("bussinessType", bussinessType);

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.generate.getMethod());

            obj = sign(obj, UrlConsts.generate);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getSliderGenerate-> " + str);
        return str;
    }

    /**
     * Lists activities. A category of 0 or less sends no category key, so the request is not
     * filtered by category.
     */
    public static String getActivityList(int category) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            if (category > 0) {
                bizContent.put("category", category);
            }

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.activity_list.getMethod());

            obj = sign(obj, UrlConsts.activity_list);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getActivityList-> " + str);
        return str;
    }

    /**
     * The caller picks the UrlConsts entry, so this one body shape serves several activity-code
     * methods. The entry sets both the method name and the signing.
     */
    public static String getActivityActivationCode(String activityId, UrlConsts method) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("activityId", activityId);

            obj.put("bizContent", bizContent.toString());
            obj.put("method", method.getMethod());

            obj = sign(obj, method);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getActivityActivationCode-> " + str);
        return str;
    }

    /**
     * Lists coupons by type and status. amount is added only when not null, so a null amount sends
     * no amount filter.
     */
    public static String geCouponList(String type, String status, BigDecimal amount) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("type", type);
            bizContent.put("status", status);
            if (amount != null) {
                bizContent.put("amount", amount);
            }

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.coupon_list.getMethod());

            obj = sign(obj, UrlConsts.coupon_list);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "geCouponList-> " + str);
        return str;
    }

    /**
     * Changes a profile field; type 1 is the avatar, and avatarId names the chosen one.
     */
    public static String modifyUserInfo(int type, String avatarId) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            obj.put("bizContent", bizContent.toString());
            //修改内容：1.头像
            bizContent.put("type", type);
            //头像ID
            bizContent.put("avatarId", avatarId);
            // bizContent is serialized again after type and avatarId are added, so the sent string
            // contains both.
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.profile_modify.getMethod());

            obj = sign(obj, UrlConsts.profile_modify);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "geBillList-> " + str);
        return str;
    }

    /**
     * Fetches the avatars to choose from, with an empty bizContent.
     */
    public static String geAvatatarList() {
        JSONObject obj = getCommon();
        JSONObject object = new JSONObject();
        try {
            obj.put("bizContent", object.toString());
            obj.put("method", UrlConsts.avatar_list.getMethod());

            obj = sign(obj, UrlConsts.avatar_list);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "geBillList-> " + str);
        return str;
    }

    /**
     * Lists bills. When code is non-empty it is sent as paymentTime; otherwise the list is not
     * filtered by time.
     */
    public static String geBillList(String code) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            if (!TextUtils.isEmpty(code)) {
                bizContent.put("paymentTime", code);
            }

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.bill_list.getMethod());

            obj = sign(obj, UrlConsts.bill_list);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "geBillList-> " + str);
        return str;
    }

    /**
     * Sends the user's slide track for the check that getSliderGenerate created. id, principal and
     * business type must match that earlier call.
     */
    public static String getSliderVerify(String id, String princpal, int bussinessType, JSONObject slideTrack) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("id", id);
            bizContent.put("princpal", princpal);
            bizContent.put("bussinessType", bussinessType);
            bizContent.put("slideTrack", slideTrack);

            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.verify.getMethod());

            obj = sign(obj, UrlConsts.verify);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getSliderGenerate-> " + str);
        return str;
    }

    /**
     * Reports the player's current role: id, name, level, VIP level, server id and server name, as
     * UGameRoleInfo returns them.
     */
    public static String getGameDataReport(UGameRoleInfo roleInfo) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            //角色id
            bizContent.put("roleId", roleInfo.getGameRoleID());
            //角色名
            bizContent.put("roleName", roleInfo.getGameRoleName());
            //角色等级
            bizContent.put("roleLevel", roleInfo.getGameRoleLevel());
            bizContent.put("vipLevel", roleInfo.getVipLevel());
            bizContent.put("serverId", roleInfo.getServerID());
            bizContent.put("serverName", roleInfo.getServerName());
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.gamedata_report.getMethod());

            obj = sign(obj, UrlConsts.gamedata_report);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getGameDataReport-> " + str);
        return str;
    }

    /**
     * Forwards a store purchase result for server-side checking: the purchase data and its
     * signature as received, with the SDK order number and a fixed gameType of 1.
     */
    public static String getHuaWeiPay(String inAppPurchaseData, String inAppDataSignature, String orderNo) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            //购买的商品信息，用于游戏在客户端通过支付公钥验签
            bizContent.put("inAppPurchaseData", inAppPurchaseData);
            //购买的商品信息的标签服务器验签时使用
            bizContent.put("inAppDataSignature", inAppDataSignature);
            bizContent.put("orderNo", orderNo);
            bizContent.put("gameType", 1);
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.notify_huawei.getMethod());

            obj = sign(obj, UrlConsts.notify_huawei);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();

        LogUtil.d(TAG, "getHuaWeiPay-> " + str);
        return str;
    }

    /**
     * Uploads a batch of client log entries, plus app, network and device blocks like the one
     * _getRegiest builds.
     */
    public static String getLogReport(List<LogItemDto> logList) {
        JSONObject obj = getCommon();
        try {
            JSONObject bizContent = new JSONObject();
            JSONArray arr = new JSONArray();
            // Each LogItemDto becomes one JSON object with nine fields, in list order. An empty
            // list sends an empty logs array, and a null list throws and the catch returns the
            // unsigned header.
            for (int i = 0; i < logList.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("time", logList.get(i).getClientTime());
                object.put("level", logList.get(i).getLevel());
                object.put("content", logList.get(i).getMessage());
                object.put("tag", logList.get(i).getTag());
                object.put("traceId", logList.get(i).getTraceId());
                object.put("bizId", logList.get(i).getBizId());
                object.put("uid", logList.get(i).getUid());
                object.put("nickName", logList.get(i).getNickName());
                object.put("method", logList.get(i).getMethod());
                arr.put(object);
            }
            bizContent.put("logs", arr);
            JSONObject appInfo = new JSONObject();
            // The package name comes from the Application held by UXImpl, so the SDK must already
            // be set up with it before logs are reported.
            appInfo.put("packageName", UXImpl.getInstance().getApplication().getPackageName());
            appInfo.put("appVersion", "" + DeviceUtil.getAppVersionCode());
            appInfo.put("sdkVersion", UXImpl.getInstance().getSdkVersion());
            bizContent.put("appInfo", appInfo);
            JSONObject netInfo = new JSONObject();
            netInfo.put("ip", IPUtil.getIP());
            netInfo.put("mac", MacUtil.getMac());
            netInfo.put("wifiName", DeviceUtil.getWifiName());
            netInfo.put("type", DeviceUtil.getNetworkTypeSev());
            bizContent.put("netInfo", netInfo);

            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("model", DeviceUtil.getModel());
            deviceInfo.put("osVersion", DeviceUtil.getSystemVersion());
            //类型1android，2ios
            deviceInfo.put("type", 1);
            deviceInfo.put("imei", DeviceUtil.getIMEI());
            deviceInfo.put("serialNo", DeviceUtil.getSerialNumber());
            deviceInfo.put("oaid", DeviceUtil.getOaid());
            deviceInfo.put("androidId", DeviceUtil.getAndroidID());
            bizContent.put("deviceInfo", deviceInfo);
            obj.put("bizContent", bizContent.toString());
            obj.put("method", UrlConsts.log_report.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.log_report);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        // Unlike most builders here, the body is returned without being written to the log.
        return obj.toString();
    }

    /**
     * Requests the ad configuration for a business id. components is passed as a ready-made
     * string, unlike the payment builders, which ask UXPay for the codes.
     */
    public static String getAdConfig(String businessId, String components) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("businessId", businessId);
            bizContent.put("components", components);
            obj.put("method", UrlConsts.sdk_ad_config.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.sdk_ad_config);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getAdConfig-> " + str);
        return str;
    }

    /**
     * Confirms the user's identity with a token from an outside provider, which the integer code
     * identifies.
     */
    public static String getIdentityConfirm(int tokenProvider, String thirdToken) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("tokenProvider", tokenProvider);
            bizContent.put("thirdToken", thirdToken);
            obj.put("method", UrlConsts.user_identity_confirm.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.user_identity_confirm);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getIdentityConfirm-> " + str);
        return str;
    }

    /**
     * Requests server-built secure request data for a business type. extDict is added only when it
     * is not null.
     */
    public static String getRequestBuilder(int bizType, JSONObject extDict) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("bizType", bizType);
            if (extDict != null) {
                bizContent.put("extDict", extDict);
            }
            obj.put("method", UrlConsts.secure_request_builder.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.secure_request_builder);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getRequestBuilder-> " + str);
        return str;
    }

    /**
     * Requests an inherit code for the current account, sending only the device environment.
     * getSubAccountCreate can accept such a code.
     */
    public static String getInheritcode() {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("environment", getEnvironment());
            obj.put("method", UrlConsts.sdk_account_inheritcode.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.sdk_account_inheritcode);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getInheritcode-> " + str);
        return str;
    }

    /**
     * Fuller device block than getEnvironment: it adds IMEI, serial number and Android ID, and
     * sends the OAID under "oaid" rather than "deviceId".
     */
    private static JSONObject getEnvironment2() {
        JSONObject obj = new JSONObject();
        try {
            //手机型号
            obj.put("model", DeviceUtil.getModel());
            //操作系统版本由 sdk 提供
            obj.put("osVersion", DeviceUtil.getSystemVersion());
            //只能android请求才可以获取，否则传空
            obj.put("imei", DeviceUtil.getIMEI());
            //只能android请求才可以获取，否则传空
            obj.put("serialNo", DeviceUtil.getSerialNumber());
            //ip V4 格式
            obj.put("ip", DeviceUtil.getIp());
            // 设备 ID 由 sdk 提供
            obj.put("oaid", DeviceUtil.getOaid());
            obj.put("androidId", DeviceUtil.getAndroidID());

        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj;
    }

    /**
     * reqData must be a JSON object string. If parsing fails, the catch returns the header with no
     * method, bizContent or sign.
     */
    public static String getUserFormSubmit(String reqData) {
        JSONObject obj = getCommon();
        try {
            JSONObject bizContent = new JSONObject(reqData);
            // Replaces any "environment" key the caller put in reqData with the block from
            // getEnvironment2.
            bizContent.put("environment", getEnvironment2());
            obj.put("method", UrlConsts.user_form_submit.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.user_form_submit);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getUserFormSubmit-> " + str);
        return str;
    }

    /**
     * The caller's query string is parsed and written out again, so invalid JSON is caught before
     * anything is signed, and valid input is re-serialized in the library's format.
     */
    public static String getUserFormsQuery(String req) {
        JSONObject obj = getCommon();
        try {
            JSONObject bizContent = new JSONObject(req);
            obj.put("method", UrlConsts.user_forms_query.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.user_forms_query);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getUserFormsQuery-> " + str);
        return str;
    }

    public static String getUserFormDetail(int formType, String formVersion, String submissionId) {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            bizContent.put("formType", formType);
            bizContent.put("formVersion", formVersion);
            bizContent.put("submissionId", submissionId);
            obj.put("method", UrlConsts.user_form_detail.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.user_form_detail);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getUserFormDetail-> " + str);
        return str;
    }

    /**
     * Fetches the customer-contact configuration, with an empty bizContent.
     */
    public static String getContactcustomerConfig() {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            obj.put("method", UrlConsts.contactcustomer_config.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.contactcustomer_config);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getContactcustomerConfig-> " + str);
        return str;
    }

    // Body for the IP address service (IPUtil.sendGetIp).
    public static String getIpInfo() {
        JSONObject obj = getCommon();
        try {
            obj.put("method", UrlConsts.getIp.getMethod());
            // The method needs no business fields, so bizContent is the empty object "{}".
            obj.put("bizContent", new JSONObject().toString());
            obj = sign(obj, UrlConsts.getIp);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return obj.toString();
    }

    /**
     * Fetches the SDK FAQ configuration, with an empty bizContent.
     */
    public static String getSdkFaqConfig() {
        JSONObject obj = getCommon();
        JSONObject bizContent = new JSONObject();
        try {
            obj.put("method", UrlConsts.sdk_faq_config.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.sdk_faq_config);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getSdkFaqConfig-> " + str);
        return str;
    }

    /**
     * Sends a security challenge check. The four values go under capitalized keys exactly as
     * given, with no local checks.
     */
    public static String getSecureVerifyChallenge(String Token, String ApiName, String Ticket, String DeviceId) {
        JSONObject obj = getCommon();
        try {
            JSONObject bizContent = new JSONObject();
            bizContent.put("Token", Token);
            bizContent.put("ApiName", ApiName);
            bizContent.put("Ticket", Ticket);
            bizContent.put("DeviceId", DeviceId);
            obj.put("method", UrlConsts.secure_verify_challenge.getMethod());
            obj.put("bizContent", bizContent.toString());
            obj = sign(obj, UrlConsts.secure_verify_challenge);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        String str = obj.toString();
        LogUtil.i(TAG, "getSecureVerifyChallenge-> " + str);
        return str;
    }
}
