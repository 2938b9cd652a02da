/*
 * Process-wide singleton holding SDK configuration and runtime state: server URLs, package
 * numbers, keys, init config and device identifiers. Most getters simply return what other code
 * set. A few derive or persist values: isDebugLog caches a debug flag taken from preferences or
 * manifest metadata, the device-id getters store the first non-empty identifier in SPUtil
 * preferences, getServerTime corrects the local clock by the offset recorded in setServerTime, and
 * getOaidEx fetches the OAID through the "oaid" plugin with retries. The preference lookups go
 * through UXImpl's Application, so they depend on it being set.
 */
package com.gallerel.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gallerel.core.UXImpl;
import com.gallerel.core.UXOpenSdk;
import com.gallerel.entity.UInitConfig;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.Extend;
import com.gallerel.plugin.PluginMgr;
import com.gallerel.util.DeviceUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.MetaUtil;
import com.gallerel.util.SPUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class DataCache {
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DataCache instance = null;
    private boolean useQuickLogin = false;

    //是否是开启调试模式 true调试模式 false正式模式
    private boolean debugLog = true;
    //是否隐藏一键登录
    private boolean hideQuickLogin=false;
    private boolean isFullProtocol = false;
    //本地时间与服务器时间的差值
    private long serverTimeOffset;
    //服务器时间 时分秒
    private String serverTime;
    //是否成功获取了oaid
    private boolean oaidGet = false;
    /**
     * Counts failed OAID attempts across every getOaidEx call. Only destroy discards it, along
     * with the instance, so once it reaches 5 each later call fails at once.
     */
    private int oaidGetFailNum = 0;

    //使用的滑块背景
    private String slideBG;
    private String slideHK;
    /**
     * Defaults to the construction time in milliseconds as a string (1000 ms gives "1000") until
     * setGuid replaces it.
     */
    private String guid = System.currentTimeMillis() + "";
    private String appId = "";
    private String publicKey = "";
    private int showStyle = 1;

    private String uxPackageNo = "";
    private String cpPackageNo = "";
    private String originalCpPackageNo = "";
    private String bizCode = "";

    private String url = "";
    //备用url
    private String spareUrl = "";


    private String floorsUrl = "";
    private String ipUrl = "https://uxip.mddgame.com/";
    //备用IP
    private String spareIpUrl = "";
    private String floorsIpUrl = "";
    private String oaid = "";
    //初始化数据
    private UInitConfig initConfig;

    /**
     * Cache for isDebugLog: -1 means not yet resolved, 1 means debug and 0 means not debug.
     */
    private int statusLog = -1;

    /**
     * The unsynchronized first check keeps the common path lock-free. The second check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static DataCache getInstance() {
        if (instance == null) {
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        // The next getInstance builds a new instance, so every field returns to its default,
        // including statusLog, the OAID state and the failure count. Code holding the old
        // reference keeps seeing the old values.
        instance = null;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUxPackageNo() {
        return uxPackageNo;
    }

    public void setUxPackageNo(String uxPackageNo) {
        this.uxPackageNo = uxPackageNo;
    }

    public String getCpPackageNo() {
        return cpPackageNo;
    }

    public void setCpPackageNo(String cpPackageNo) {
        this.cpPackageNo = cpPackageNo;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String gamecode) {
        this.bizCode = gamecode;
    }

    /**
     * Resolves the debug flag once. A true preference wins; otherwise the UX_SDK_DEBUG_MODE
     * metadata is read, written back to the preference and cached. Without an Application it
     * returns false and caches nothing, so a later call tries again.
     */
    public boolean isDebugLog() {
        Context context = UXImpl.getInstance().getApplication();
        if (null == context) {
            return false;
        }
        if (statusLog != -1) {
            return statusLog == 1;
        }
        // A stored false is not final: the metadata is read again and can turn the flag to true.
        boolean debugSp = SPUtil.getInstance(context).getBoolean("debug_log_status", false);
        if (debugSp) {
            statusLog = 1;
            return true;
        }
        if (null != context) {
            try {
                boolean debugMeta = MetaUtil.getMetaBoolean(context, "UX_SDK_DEBUG_MODE");
                SPUtil.getInstance(context).put("debug_log_status", debugMeta);
                statusLog = debugMeta ? 1 : 0;
                return debugMeta;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSlideBG() {
        return slideBG;
    }

    public void setSlideBG(String slideBG) {
        this.slideBG = slideBG;
    }

    public String getSlideHK() {
        return slideHK;
    }

    public void setSlideHK(String slideHK) {
        this.slideHK = slideHK;
    }

    /**
     * Estimates server time as local time minus the recorded offset, and before any setServerTime
     * it is plain local time. For example, an offset of 5000 ms means the local clock ran 5 s
     * ahead, so a local 100000 gives 95000.
     */
    public long getServerTime() {
        if (TextUtils.isEmpty(serverTime)) {
            return System.currentTimeMillis();
        }
        long nowTime = System.currentTimeMillis();
        return nowTime - serverTimeOffset;
    }

    public String getServerTimeTamp() {
        return serverTime;
    }

    /**
     * Stores the raw string and records the offset as local millis minus parsed server millis,
     * parsed in the device's default time zone. On a ParseException the string is still stored but
     * the offset keeps its previous value (0 at first), so getServerTime then shifts local time by
     * that old offset.
     */
    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
        long nowt = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date parse = dateFormat.parse(serverTime);
            long stime = parse.getTime();
            serverTimeOffset = nowt - stime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public boolean isFullProtocol() {
        return isFullProtocol;
    }

    public void setFullProtocol(boolean fullProtocol) {
        isFullProtocol = fullProtocol;
    }

    //获取应用内生成的唯一id
    public String getDeviceUUId() {
        // Generates a random UUID the first time and persists it, so the same value comes back
        // until the preference is cleared.
        String deviceUUId = SPUtil.getInstance(UXImpl.getInstance().getApplication()).getString("gallerel_deveiceId_uuid", "");
        if (TextUtils.isEmpty(deviceUUId)) {
            deviceUUId = UUID.randomUUID().toString();
            SPUtil.getInstance(UXImpl.getInstance().getApplication()).put("gallerel_deveiceId_uuid", deviceUUId);
        }
        return deviceUUId;
    }

    //获取设备id  oaid  imei androiedid uuid
    public String getDeveiceId() {
        // Returns the stored id if present; otherwise it takes the first non-empty value of OAID,
        // IMEI and Android ID and stores it under this key, so later calls return it even if the
        // source changes. The UUID fallback is stored only under its own key by getDeviceUUId, so
        // while no other id is found this key stays empty and the chain runs again on each call.
        String key = "GALLEREL_deveiceId_sppt";
        String id = SPUtil.getInstance(UXImpl.getInstance().getApplication()).getString(key, "");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        String oaid = DeviceUtil.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(key, oaid);
            return oaid;
        }
        String imei = DeviceUtil.getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(key, imei);
            return imei;
        }
        String androidId = DeviceUtil.getAndroidID();
        if (!TextUtils.isEmpty(androidId)) {
            SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(key, androidId);
            return androidId;
        }
        String uuid = getDeviceUUId();
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        return "";
    }

    //gravity engine自定义获取设备id  oaid  imei androiedid uuid
    public String getDeveiceIdForGE() {
        // Runs the same chain as getDeveiceId under a separate key, but here the UUID fallback is
        // stored too, so the first result is kept for good. The two keys can hold different ids,
        // for example if the OAID was unavailable on the first call of one method and available on
        // the first call of the other.
        String key = "GALLEREL_deveiceId_ge";
        String id = SPUtil.getInstance(UXImpl.getInstance().getApplication()).getString(key, "");
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        String oaid = DeviceUtil.getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(key, oaid);
            return oaid;
        }
        String imei = DeviceUtil.getIMEI();
        if (!TextUtils.isEmpty(imei)) {
            SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(key, imei);
            return imei;
        }
        String androidId = DeviceUtil.getAndroidID();
        if (!TextUtils.isEmpty(androidId)) {
            SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(key, androidId);
            return androidId;
        }
        String uuid = getInstance().getDeviceUUId();
        if (!TextUtils.isEmpty(uuid)) {
            SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(key, uuid);
            return uuid;
        }
        return "";
    }

    //获取已缓存的oaid
    public String getOaid() {
        return oaid;
    }

    /**
     * Delivers the OAID to cals. A known value is returned at once. Otherwise the call fails
     * immediately if the activity is not initialized, the "oaid" plugin is missing or 5 failures
     * are already counted, and if none of these holds it asks the plugin. A null cals is allowed
     * and the fetch still runs.
     */
    public void getOaidEx(final UXNotifier cals) {
        // The else branch is taken once oaid is non-empty or oaidGet is set, and it calls
        // onSuccess with the cached oaid.
        if (TextUtils.isEmpty(oaid) && !oaidGet) {
            if (!UXOpenSdk.getInstance().isInitActivity()) {
                if (cals != null) {
                    cals.onFailed("未初始化");
                }
                return;
            }
            if (!PluginMgr.getInstance().isSupport("oaid")) {
                LogUtil.d("DataCache", "没有安全联盟组件");
                if (cals != null) {
                    cals.onFailed("没有安全联盟组件");
                }
                return;
            }
            if (oaidGetFailNum >= 5) {
                if (cals != null) {
                    cals.onFailed("未获取到oaid");
                }
                return;
            }
            UXNotifier myNotifier = new UXNotifier() {
                @Override
                public void onSuccess(String msg) {
                    // Caching the value and setting oaidGet send every later call down the
                    // immediate-success branch. When GravityEngine is present, it is told through
                    // setPubPro after the value is stored.
                    oaid = msg;
                    oaidGet = true;
                    LogUtil.d("DataCache", "oaid获取成功： " + msg);
                    if (Extend.getInstance().isSupport("GravityEngine")) {
                        Extend.getInstance().callFunction("GravityEngine", "setPubPro");
                    }
                    if (cals != null) {
                        cals.onSuccess(oaid);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    oaidGetFailNum++;
                    LogUtil.w("DataCache", "oaid获取失败： " + msg);
                    LogUtil.i("DataCache", "oaidGetFailNum： " + oaidGetFailNum);
                    // Retries after 100 ms until the fifth failure: failures 1 to 4 each repost
                    // getOaidEx, and the fifth passes msg to cals. Each retry re-runs every guard,
                    // so if the activity init or the plugin is lost between attempts, the retry
                    // ends with that guard's message.
                    if (oaidGetFailNum < 5) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getOaidEx(cals);
                            }
                        }, 100);
                    } else {
                        LogUtil.w("DataCache", "终究是获取失败拉： " + cals);
                        if (cals != null) {
                            cals.onFailed(msg);
                        }
                    }
                }
            };
            PluginMgr.getInstance().callFunction("oaid", "getOaid", myNotifier);
        } else {
            if (cals != null) {
                cals.onSuccess(oaid);
            }
        }
    }


    public String getOriginalCpPackageNo() {
        return originalCpPackageNo;
    }

    public void setOriginalCpPackageNo(String originalCpPackageNo) {
        this.originalCpPackageNo = originalCpPackageNo;
    }

    /**
     * Lazily creates a default UInitConfig so callers never get null, even after
     * setInitConfig(null).
     */
    public UInitConfig getInitConfig() {
        if (initConfig == null) {
            initConfig = new UInitConfig();
        }
        return initConfig;
    }

    public void setInitConfig(UInitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public String getSpareUrl() {
        return spareUrl;
    }

    public void setSpareUrl(String spareUrl) {
        this.spareUrl = spareUrl;
    }

    public String getIpUrl() {
        return ipUrl;
    }

    public void setIpUrl(String ipUrl) {
        this.ipUrl = ipUrl;
    }

    public String getSpareIpUrl() {
        return spareIpUrl;
    }

    public void setSpareIpUrl(String spareIpUrl) {
        this.spareIpUrl = spareIpUrl;
    }

    public String getFloorsUrl() {
        return floorsUrl;
    }

    public void setFloorsUrl(String floorsUrl) {
        this.floorsUrl = floorsUrl;
    }

    public String getFloorsIpUrl() {
        return floorsIpUrl;
    }

    public void setFloorsIpUrl(String floorsIpUrl) {
        this.floorsIpUrl = floorsIpUrl;
    }

    public boolean isHideQuickLogin() {
        return hideQuickLogin;
    }

    public void setHideQuickLogin(boolean hideQuickLogin) {
        this.hideQuickLogin = hideQuickLogin;
    }

    /**
     * Bound to the main looper, so getOaidEx retries run on the main thread whichever thread
     * reported the failure. As an instance field it is created together with the singleton.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public boolean isUseQuickLogin() {
        return useQuickLogin;
    }

    public void setUseQuickLogin(boolean useQuickLogin) {
        this.useQuickLogin = useQuickLogin;
    }
}
