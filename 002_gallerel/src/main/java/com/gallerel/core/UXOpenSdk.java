/*
 * Acts as the single entry point a game calls into. Application-level setup loads configuration
 * into DataCache and starts the channel, account, plugin, action and SMS managers. Activity-level
 * setup waits for the remote SDK config, checks for an SDK hot update and, once init succeeds,
 * shows an announcement, checks for a forced game update and then reports success to the game.
 * Results come back through two shared objects: SdkInitNotifier ends init, and accountCallBack
 * receives login, switch, logout and pay events, does its own bookkeeping and forwards each event
 * to the game's AccountCallBack on the UI thread. The flags initComplete, initGameComplete and
 * isLogining gate pay, login, logout and cancelAccount.
 */
package com.gallerel.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallerel.common.RequestCode;
import com.gallerel.common.ArgumentsUtil;
import com.gallerel.common.DataCache;
import com.gallerel.common.DataCollection;
import com.gallerel.common.ErrorCode;
import com.gallerel.common.InvokeHelper;
import com.gallerel.common.SdkConfig;
import com.gallerel.common.UrlConsts;
import com.gallerel.download.AppDownloadUtils;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.UGameRoleInfo;
import com.gallerel.entity.UInitConfig;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.net.HttpHelper;
import com.gallerel.net.HttpNotifier;
import com.gallerel.net.VerficationNotifier;
import com.gallerel.notifier.AccountCallBack;
import com.gallerel.notifier.InitNotifier;
import com.gallerel.notifier.Notifier;
import com.gallerel.notifier.PermissionNotifier;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.Extend;
import com.gallerel.plugin.PluginMgr;
import com.gallerel.ui.AnnouncementActivity;
import com.gallerel.ui.CustomDialog;
import com.gallerel.ui.MigrateAActivity;
import com.gallerel.ui.UIUtil;
import com.gallerel.ui.UxBaseActivity;
import com.gallerel.util.IPUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.MetaUtil;
import com.gallerel.util.PackageSubUtil;
import com.gallerel.util.PermissionsUtil;
import com.gallerel.util.PropertiesUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SPUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the PermissionsUtil callback so that the helper built in requestPermission reports
 * its results back into onPermissionsGranted and onPermissionsDenied, which update the remembered
 * denied list before telling the caller.
 */
public class UXOpenSdk implements PermissionsUtil.IPermissionsCallback {

    /**
     * The volatile field is required by the double-checked locking in getInstance, so no thread
     * can see a reference to an object that is only partly constructed.
     */
    private static volatile UXOpenSdk instance = null;
    private static String TAG = "UXOpenSdk";

    /**
     * Makes initActivityWithPermissions run once. It can be reached both from initActivity and
     * from the date-settings return path in onActivityResult.
     */
    private boolean mHasinitPermissions = false;
    /**
     * Set by initActivity. The SettingTime branch of onActivityResult reads it to decide whether
     * activity init should continue once the config has been fetched again.
     */
    private boolean mHasinit;
    /**
     * Set by both outcomes of SdkInitNotifier, so it means init has finished, not that it
     * succeeded. pay, login, logout and cancelAccount check it.
     */
    private boolean initComplete = false;

    public boolean isInitGameComplete() {
        return initGameComplete;
    }

    /**
     * Becomes true after callGameInit's delayed runnable, or right away when SDK init fails. login
     * also requires it.
     */
    private boolean initGameComplete = false;

    /**
     * Replaced on every requestPermission call, so only the most recent caller gets the result.
     */
    private PermissionNotifier mPermissionNotifier;

    /**
     * Holds permissions the user has denied before. initPermissions loads it from preferences, it
     * is written back with List.toString, and requestPermission uses it to refuse at once without
     * prompting again.
     */
    private List<String> mDeniedPermissions = new ArrayList<>();
    /**
     * Set true only when initApplication gets past the config and channel checks and through every
     * later stage.
     */
    private boolean mInitApplicationStatus = false;
    /**
     * True from the moment login() hands off to the channel until a login, switch, cancel or
     * logout callback clears it. While it is true, a second login() is rejected with
     * LOGIN_IN_HAND.
     */
    private boolean isLogining = false;

    /**
     * Recorded by initApplication on a config or channel failure. initActivity later turns it into
     * SdkInitNotifier.onFailed, because the game callbacks are not in place during application
     * init.
     */
    private ErrorInfo errorInitInfo;

    /**
     * The caller's notifier from requestSdkConfig. It is also notified when the config is fetched
     * again after the user returns from date settings.
     */
    private Notifier rSdkConfigCallBack;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * field is checked again inside it so that two racing threads create only one instance.
     */
    public static UXOpenSdk getInstance() {
        if (null == instance) {
            synchronized (UXOpenSdk.class) {
                if (null == instance) {
                    instance = new UXOpenSdk();
                }
            }
        }
        return instance;
    }

    /**
     * An empty permission array counts as granted at once. On the first request ever, or below API
     * 23, everything goes to PermissionsUtil. Otherwise, any permission that is not granted now
     * and was denied in an earlier run ends the call with onPermissionsDenied for just those
     * permissions. Example: CAMERA and STORAGE are both ungranted, CAMERA is in the denied list
     * and STORAGE is not; the result is a denied callback for CAMERA only, and STORAGE is never
     * prompted.
     */
    public void requestPermission(Activity activity, String[] permissions, int requestCode, PermissionNotifier permissionNotifier) {
        mPermissionNotifier = permissionNotifier;
        LogUtil.i(TAG, "requestPermission requestCode:" + requestCode);
        if (permissions.length == 0) {
            onPermissionsGranted(requestCode);
            return;
        }

        // The default of true means that on a fresh install the stored-denial shortcut is skipped
        // and the system prompt is shown.
        boolean isfirst_request_permissions = SPUtil.getInstance(activity).getBoolean("isfirst_request_permissions", true);

        if (!isfirst_request_permissions && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    if (mDeniedPermissions.contains(permissions[i])) {
                        deniedPermissions.add(permissions[i]);
                        continue;
                    }
                }
            }
            if (deniedPermissions.size() > 0) {
                onPermissionsDenied(requestCode, listToStringArray(deniedPermissions));
                return;
            }
        }

        // The helper is kept so that onActivityResult and onRequestPermissionsResult can forward
        // their results to it.
        mPermissionHelper = PermissionsUtil.with(activity).setCallBack(this).requestCode(requestCode).permissions(permissions).request();
    }

    private String[] listToStringArray(List<String> stringList) {
        return stringList.toArray(new String[stringList.size()]);
    }

    private PermissionsUtil mPermissionHelper;

    @Override
    public void onPermissionsGranted(int requestCode, String... permission) {
        LogUtil.i(TAG, "onPermissionsGranted requestCode:" + requestCode + " permission:" + Arrays.asList(permission).toString());
        Activity mActivity = UXImpl.getInstance().getActivity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permission.length; i++) {
                if (mActivity.checkSelfPermission(permission[i]) == PackageManager.PERMISSION_GRANTED) {
                    if (mDeniedPermissions.contains(permission[i])) {
                        mDeniedPermissions.remove(permission[i]);
                    }
                }
            }
        }
        SPUtil.getInstance(mActivity).put("DeniedPermissions", mDeniedPermissions.toString());
        SPUtil.getInstance(mActivity).put("isfirst_request_permissions", false);
        // The request time is stored as a string of epoch milliseconds.
        SPUtil.getInstance(mActivity).put("first_request_permissions_time", "" + System.currentTimeMillis());

        if (mPermissionNotifier != null) {
            mPermissionNotifier.onPermissionsGranted(requestCode,permission);
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, String... permission) {
        LogUtil.i(TAG, "onPermissionsDenied requestCode:" + requestCode + " permission:" + Arrays.asList(permission).toString());
        Activity mActivity = UXImpl.getInstance().getActivity();

        SPUtil.getInstance(mActivity).put("isfirst_request_permissions", false);
        SPUtil.getInstance(mActivity).put("first_request_permissions_time", "" + System.currentTimeMillis());

        for (int i = 0; i < permission.length; i++) {
            if (!mDeniedPermissions.contains(permission[i])) {
                mDeniedPermissions.add(permission[i]);
            }
        }
        SPUtil.getInstance(mActivity).put("DeniedPermissions", mDeniedPermissions.toString());

        if (mPermissionNotifier != null) {
            mPermissionNotifier.onPermissionsDenied(requestCode,permission);
        }
    }

    /**
     * Reads the saved denied list back from the application's preferences and replaces the
     * in-memory list. If the string is missing or empty the list stays empty. If parsing fails,
     * the error is logged and the list also stays empty.
     */
    private void initPermissions() {
        String deniedJson = SPUtil.getInstance(UXImpl.getInstance().getApplication()).getString("DeniedPermissions", "");
        mDeniedPermissions = new ArrayList<>();
        if (!TextUtils.isEmpty(deniedJson)) {
            try {
                JSONArray deniedArray = new JSONArray(deniedJson);
                for (int i = 0; i < deniedArray.length(); i++) {
                    mDeniedPermissions.add(deniedArray.getString(i));
                }
            } catch (JSONException e) {
                LogUtil.errorDB(TAG, e);
            }
        }
    }

    /**
     * Order matters. A config failure stops everything and records INIT_FAIL_CONFIG. After that,
     * the IP fetch, action data request, channel init, SDK config request and account init all
     * run. The channel result is checked only after account init; a failure records
     * INIT_FAIL_CHANNEL and skips the plugin, action, word and SMS stages. Each later stage
     * catches Throwable so one failure does not stop the rest.
     */
    public void initApplication(Application app) {
        initPermissions();
        boolean mCheckPropertiesStatus = checkProperties();
        if (!mCheckPropertiesStatus) {
            LogUtil.errorDB(TAG, "配置数据检测失败");
            errorInitInfo = new ErrorInfo(ErrorCode.INIT_FAIL_CONFIG);
            return;
        }

        // Passing null means no callback for the IP lookup. Its result is not waited on here.
        IPUtil.sendGetIp(null);
        UXActionMgr.getInstance().requestData();
        //channel mgr init
        boolean status = ChannelMgr.getInstance().initApplication(app);
        //  SdkConfig init
        SdkConfig.requestSdkConfig(null);

        // account mgr init
        try {
            AccountMgr.getInstance().initApplication(app);
        } catch (Throwable e) {
            LogUtil.e(TAG, " initApplication AccountMgr fail");
        }

        if (!status) {
            LogUtil.errorDB(TAG, "渠道初始化失败");
            errorInitInfo = new ErrorInfo(ErrorCode.INIT_FAIL_CHANNEL);
            return;
        }

        try {
            LogUtil.i(TAG, " PluginMgr initApplication");
            PluginMgr.getInstance().initApplication(app);
        } catch (Throwable e) {
            LogUtil.e(TAG, " initApplication plugin fail");
        }

        try {
            LogUtil.i(TAG, " UXActionMgr initPlugins");
            UXActionMgr.getInstance().initPlugins();
            // Action init
            UXActionMgr.getInstance().initApplication(app);

            // word read init
            ReadWordsMgr.getInstance().initApplication(app);
        } catch (Throwable e) {
            LogUtil.e(TAG, " initApplication UXActionMgr fail");
        }

        try {
            SmsMgr.getInstance().initApplicition(app);
        } catch (Throwable e) {
            LogUtil.e(TAG, " initApplication SmsMgr fail");
        }

        mInitApplicationStatus = true;
    }

    /**
     * 从 assets 里读取 ConfigUrl.json 内容，并解析为 JSONObject
     *
     * @param context 上下文
     * @return JSONObject 解析后的JSON对象，失败时返回null
     */
    private static JSONObject readUrlConfigFromAssets(Context context) {
        // Lines are joined without separators before parsing. A missing file lands in the
        // IOException branch and bad JSON lands in the general branch; both return null.
        try {
            // 1. 获取AssetManager实例
            // 2. 打开Assets目录下的JSON文件，返回输入流
            StringBuilder sb = new StringBuilder();
            try (InputStream is = context.getAssets().open("ConfigUrl.json");
                 // 3. 将输入流转换为字符串（需要引入BufferedReader）
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            String jsonStr = sb.toString();
            // 4. 解析JSON字符串为JSONObject
            return new JSONObject(jsonStr);
        } catch (IOException e) {
            LogUtil.e("Util", "读取ConfigUrl.json文件失败: " + e.getMessage());
        } catch (Exception e) {
            LogUtil.e("Util", "解析JSON失败: " + e.getMessage());
        }
        return null; // 读取/解析失败时返回null，需在调用方处理空值
    }

    /**
     * Reads the app id and public key from manifest meta-data, the show style from assets, the
     * URLs from ConfigUrl.json (or from gallerel.properties when that JSON is absent or
     * unreadable), and the remaining keys from the properties file. Every value is stored in
     * DataCache even when empty. The result is false if any of appId, publicKey, bizCode,
     * uxPackageNo, guid or cpPackageNo is empty. Problems with the URLs or the style are only
     * logged.
     */
    private boolean checkProperties() {
        boolean result = true;

        Context context = UXImpl.getInstance().getApplication();
        /**
         * AppID
         */
        String appId = MetaUtil.getMetaData(context, "UX_SDK_APPID");
        if (TextUtils.isEmpty(appId)) {
            LogUtil.errorDB(TAG, "UX_SDK_APPID 获取失败");
            result = false;
        }
        DataCache.getInstance().setAppId(appId);

        /**
         * 显示样式
         */

        int style = Util.getShowStyleFromAssets(context);
        // Only 1 or 2 are accepted. Any other value leaves DataCache's show style unchanged.
        if (style != 1 && style != 2) {
            LogUtil.e(TAG, "showStyle 配置异常");
        } else {
            DataCache.getInstance().setShowStyle(style);
        }

        /**
         * PublicKey
         */
        String publicKey = MetaUtil.getMetaData(context, "UX_SDK_PUBLICK_KEY");
        if (TextUtils.isEmpty(publicKey)) {
            LogUtil.errorDB(TAG, "UX_SDK_PUBLICK_KEY 获取失败");
            result = false;
        }
        DataCache.getInstance().setPublicKey(publicKey);

        // The JSON asset takes precedence for the URLs. The properties file is still loaded
        // because bizCode and the later keys are always read from it.
        JSONObject urlconfig = readUrlConfigFromAssets(context);
        PropertiesUtil propertiesUtil = new PropertiesUtil("/assets/gallerel.properties", context);

        /**
         * Url
         */
        if (urlconfig != null) {
            // optString returns an empty string for a missing key, so the main URL may be stored
            // empty. The spare and IP URLs are only overwritten when they are non-empty, while the
            // floors URLs are always stored.
            String domain = urlconfig.optString("apiurl");
            DataCache.getInstance().setUrl(domain);

            String domain2 = urlconfig.optString("apiurl2");
            if (!TextUtils.isEmpty(domain2)) {
                DataCache.getInstance().setSpareUrl(domain2);
            }

            String floorsUrl = urlconfig.optString("apiurl3");
            if (TextUtils.isEmpty(floorsUrl)) {
                LogUtil.w(TAG, "floorsUrl 获取失败");
            }
            DataCache.getInstance().setFloorsUrl(floorsUrl);

            // ip
            String IPURL = urlconfig.optString("ipUrl");
            if (!TextUtils.isEmpty(IPURL)) {
                DataCache.getInstance().setIpUrl(IPURL);
            }
            String IPURL2 = urlconfig.optString("ipUrl2");
            if (!TextUtils.isEmpty(IPURL2)) {
                DataCache.getInstance().setSpareIpUrl(IPURL2);
            }
            String floorsIpUrl = urlconfig.optString("ipUrl3");
            if (TextUtils.isEmpty(floorsIpUrl)) {
                LogUtil.w(TAG, "floorsIpUrl 获取失败");
            }
            DataCache.getInstance().setFloorsIpUrl(floorsIpUrl);
        } else {
            // Fallback path with the same rules as the JSON branch but different key names. An
            // empty main URL is logged as an error yet does not make the result false.
            String domain = propertiesUtil.getValue("url");
            if (TextUtils.isEmpty(domain)) {
                LogUtil.errorDB(TAG, "urlUser 获取失败");
            }
            DataCache.getInstance().setUrl(domain);

            String domain2 = propertiesUtil.getValue("spareUrl");
            if (!TextUtils.isEmpty(domain2)) {
                DataCache.getInstance().setSpareUrl(domain2);
            }

            String floorsUrl = propertiesUtil.getValue("floorsUrl");
            if (TextUtils.isEmpty(floorsUrl)) {
                LogUtil.w(TAG, "floorsUrl 获取失败");
            }
            DataCache.getInstance().setFloorsUrl(floorsUrl);

            // ip
            String IPURL = propertiesUtil.getValue("ipUrl");
            if (!TextUtils.isEmpty(IPURL)) {
                DataCache.getInstance().setIpUrl(IPURL);
            }
            String IPURL2 = propertiesUtil.getValue("spareIpUrl");
            if (!TextUtils.isEmpty(IPURL2)) {
                DataCache.getInstance().setSpareIpUrl(IPURL2);
            }
            String floorsIpUrl = propertiesUtil.getValue("floorsIpUrl");
            if (TextUtils.isEmpty(floorsIpUrl)) {
                LogUtil.w(TAG, "floorsIpUrl 获取失败");
            }
            DataCache.getInstance().setFloorsIpUrl(floorsIpUrl);
        }

        /**
         * Biz Code
         */
        String bizCode = propertiesUtil.getValue("bizCode");
        if (TextUtils.isEmpty(bizCode)) {
            LogUtil.errorDB(TAG, "bizCode 获取失败");
            result = false;
        }
        DataCache.getInstance().setBizCode(bizCode);

        /**
         * 协议类型
         */
        String isFullPro = propertiesUtil.getValue("isFullProtocol");
        // Left unchanged when the key is absent. Any value other than a case-insensitive "true"
        // parses to false.
        if (!TextUtils.isEmpty(isFullPro)) {
            boolean st = Boolean.parseBoolean(isFullPro);
            DataCache.getInstance().setFullProtocol(st);
        }

        /**
         * UXPackageNo
         */
        String uxPackageNo = propertiesUtil.getValue("uxPackageNo");
        if (TextUtils.isEmpty(uxPackageNo)) {
            LogUtil.errorDB(TAG, "uxpackageNo 获取失败");
            result = false;
        }
        DataCache.getInstance().setUxPackageNo(uxPackageNo);

        /**
         * GUID
         */
        String guid = propertiesUtil.getValue("guid");
        if (TextUtils.isEmpty(guid)) {
            LogUtil.errorDB(TAG, "guid 获取失败");
            result = false;
        }
        DataCache.getInstance().setGuid(guid);

        // The properties value is always kept as the original cp package number, even when a
        // sub-package value overrides it below.
        String cpNopro = propertiesUtil.getValue("cpPackageNo");
        if (TextUtils.isEmpty(cpNopro)) {
            LogUtil.errorDB(TAG, "cpPackageNo 获取失败");
            result = false;
        }
        DataCache.getInstance().setOriginalCpPackageNo(cpNopro);

        /**
         * CP 分包渠道号
         */
        String cpNo = PackageSubUtil.getCpPackageNo();
        LogUtil.i(TAG, "getCpPackageNo comment: " + cpNo);
        if (TextUtils.isEmpty(cpNo)) {
            DataCache.getInstance().setCpPackageNo(cpNopro);
        } else {
            DataCache.getInstance().setCpPackageNo(cpNo);
        }

        return result;
    }

    /**
     * Lets other code clear or set the in-progress login flag that login() checks.
     */
    public void setLoginStatus(boolean status) {
        this.isLogining = status;
    }

    /**
     * On success only initComplete is set. Control then moves through showAnnouncement,
     * checkGameUpdate and callGameInit, which finally sets initGameComplete and tells the game. On
     * failure both flags are set and the game's init notifier gets the message on the UI thread.
     */
    public InitNotifier SdkInitNotifier = new InitNotifier() {
        @Override
        public void onSuccess() {
            initComplete = true;
            LogUtil.i(TAG, "SdkInit succ");
            UXControlEx.getInstance().reportCollection4Succ("1201");
            // Switched to the UI thread because showAnnouncement may start an activity.
            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAnnouncement();
                }
            });

        }

        @Override
        public void onFailed(final String errorMsg) {
            initComplete = true;
            initGameComplete = true;
            LogUtil.errorDB(TAG, "SdkInit fail:" + errorMsg);

            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameinitNotifier != null) {
                        LogUtil.i(TAG, "SdkInit fail, call game callback");
                        gameinitNotifier.onFailed(errorMsg);
                    }
                }
            });
            UXControlEx.getInstance().reportCollection4FailEx("1201", errorMsg);
        }
    };

    /**
     * With no announcement URL, init goes straight to the game-update check. Otherwise
     * AnnouncementActivity is started for a result, and onActivityResult continues with
     * checkGameUpdate for RequestCode.Announcement. If the launch throws, the check runs at once
     * so init is not left hanging.
     */
    private void showAnnouncement() {
        String url = SdkConfig.getUrlAnnouncement();
        if (TextUtils.isEmpty(url)) {
            checkGameUpdate();
        } else {
            try {
                Intent intent = new Intent(UXImpl.getInstance().getActivity(), AnnouncementActivity.class);
                intent.putExtra("url", url);
                UXImpl.getInstance().getActivity().startActivityForResult(intent, RequestCode.Announcement);
            } catch (Throwable e) {
                LogUtil.errorDB(TAG, e);
                checkGameUpdate();
            }
        }
    }

    /**
     * The game's init callback, stored by regiestEventCallback. It is null-checked before each use
     * here.
     */
    private InitNotifier gameinitNotifier;

    /**
     * The game's account and pay callback, stored by regiestEventCallback. accountCallBack
     * forwards to it.
     */
    private AccountCallBack gameCallBack;

    /**
     * Main-looper handler used by callGameInit for its 200 ms delayed success.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The channel layer reports login, switch, logout, exit and pay results here. Each method does
     * SDK-side bookkeeping, then forwards to gameCallBack on the main activity's UI thread.
     */
    public AccountCallBack accountCallBack = new AccountCallBack() {

        @Override
        public void onLoginSuccess(String msg) {
            UIUtil.removeLoading();
            isLogining = false;
            LogUtil.i(TAG, "onLoginSuccess");

            // start task
            UXActionMgr.getInstance().schedule();

            loginSubSucc(true);

            ScreenTimeEX.check();
        }

        @Override
        public void onLoginFailed(final String msg) {
            UIUtil.removeLoading();

            Activity activity = UXImpl.getInstance().getApplication().currentActivity();
            if (activity == null || activity.isFinishing()) {
                activity = UXImpl.getInstance().getActivity();
            }
            // 验证token是否过期
            boolean status = UXControlEx.getInstance().ShowTokenInvalid(activity, msg, true);
            if (status) {
                return;
            }

            try {
                JSONObject obj = new JSONObject(msg);
                LogUtil.i(TAG, "code: " + obj.optString("code"));
                LogUtil.i(TAG, "msg: " + msg);

                // LOGIN_IN_HAND is what login() sends when a login is already running, so the flag
                // stays true for that login. Any other code clears it.
                if (!obj.optString("code").equals(ErrorCode.LOGIN_IN_HAND.getCode())) {
                    isLogining = false;
                }

                // A channel login failure is not reported under 1409. The 1602 report below runs
                // for every failure that reaches it.
                if (!obj.optString("code").equals(ErrorCode.CHANNEL_LOGIN_FAIL.getCode())) {
                    UXControlEx.getInstance().reportCollection4FailEx("1409", msg);
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            LogUtil.i(TAG, "onLoginFailed " + isLogining);
            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameCallBack != null) {
                        gameCallBack.onLoginFailed(msg);
                    }
                }
            });

            UXControlEx.getInstance().reportCollection4FailEx("1602", msg);
        }

        @Override
        public void onLoginCancle() {
            isLogining = false;
            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameCallBack != null) {
                        gameCallBack.onLoginCancle();
                    }
                }
            });
        }

        @Override
        public void onSwitchSuccess(String msg) {
            isLogining = false;
            // start task
            UXActionMgr.getInstance().schedule();
            loginSubSucc(false);
            ScreenTimeEX.check();
        }

        @Override
        public void onSwitchFailed(final String msg) {
            isLogining = false;
            Activity activity = UXImpl.getInstance().getApplication().currentActivity();
            if (activity == null || activity.isFinishing()) {
                activity = UXImpl.getInstance().getActivity();
            }

            // 验证token是否过期
            boolean status = UXControlEx.getInstance().ShowTokenInvalid(activity, msg, true);
            if (status) {
                return;
            }

            Gson gson = new Gson();
            ErrorInfo code = gson.fromJson(msg, new TypeToken<ErrorInfo>() {
            }.getType());
            ToastUtil.show(code);

            if (!code.getCode().equals(ErrorCode.CHANNEL_LOGIN_FAIL.getCode())) {
                UXControlEx.getInstance().reportCollection4FailEx("1409", msg);
            }
            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UXControlEx.getInstance().doLogout();
                    ChannelMgr.getInstance().dismissFloatView();

                    if (gameCallBack != null) {
                        gameCallBack.onSwitchFailed(msg);
                    }
                }
            });
        }

        @Override
        public void onGameExit() {
            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameCallBack != null) {
                        gameCallBack.onGameExit();
                    }
                }
            });
        }

        @Override
        public void onLogout() {
            isLogining = false;
            // unschedule sub
            ScreenTimeEX.unSchedule();
            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameCallBack != null) {
                        gameCallBack.onLogout();
                    }

                    // dismiss floatView
                    ChannelMgr.getInstance().dismissFloatView();
                }
            });
        }

        @Override
        public void onPaySuccess(final String cpOrderID, final String sdkOrderID, final String extrasParams) {
            // query order info
            OrderInfoPO orderInfo = UXActionMgr.getInstance().getOrderQueryInfo(sdkOrderID);
            if (null != orderInfo) {
                try {
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create(); // 防止对一些字符进行转义，影响格式
                    UOrderInfo pv = gson.fromJson(orderInfo.info, new TypeToken<UOrderInfo>() {
                    }.getType());

                    if (ChannelMgr.getInstance().getChannelType() == 2) {
                        DataCollection.getInstance().reportCollection3(sdkOrderID, pv.outOrderNo, orderInfo.route + "",
                                pv.amount, pv.amount, 4, pv.goodsId, pv.goodsName, "");
                        UXActionMgr.getInstance().onPurchase(sdkOrderID);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameCallBack != null) {
                        gameCallBack.onPaySuccess(cpOrderID, sdkOrderID, extrasParams);
                    }
                }
            });
        }

        @Override
        public void onPayCancel(final String cpOrderID) {
            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameCallBack != null) {
                        gameCallBack.onPayCancel(cpOrderID);
                    }
                }
            });
        }

        @Override
        public void onPayFailed(final String cpOrderID, final String sdkOrderID, final String errorMsg) {
            Activity activity = UXImpl.getInstance().getApplication().currentActivity();
            if (activity == null || activity.isFinishing()) {
                activity = UXImpl.getInstance().getActivity();
            }

            // 验证token是否过期
            boolean status = UXControlEx.getInstance().ShowTokenInvalid(activity, errorMsg, true);
            if (status) {
                return;
            }

            UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (gameCallBack != null) {
                        gameCallBack.onPayFailed(cpOrderID, sdkOrderID, errorMsg);
                    }
                }
            });
        }
    };

    /**
     * Succeeds only when a sub-account is logged in. Otherwise it fails with PLAYER_DATA_GET_FAIL.
     */
    public void getPlayerInfo(UXNotifier notifier) {
        String backMsg = getGameLoginMsg();
        if (!TextUtils.isEmpty(backMsg)) {
            notifier.onSuccess(backMsg);
        } else {
            notifier.onFailed(new ErrorInfo(ErrorCode.PLAYER_DATA_GET_FAIL).toString());
        }
    }

    /**
     * Builds a JSON object with token, userId, subAccId, subAccName and ageRange when a
     * sub-account is logged in. Otherwise it returns an empty string, which every caller treats as
     * failure. If a put throws, the keys added so far are still returned.
     */
    private String getGameLoginMsg() {
        if (AccountMgr.getInstance().isLoginSub()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("token", AccountMgr.getInstance().getAccessTokenSub());
                obj.put("userId", AccountMgr.getInstance().getLoginUserUid());
                obj.put("subAccId", AccountMgr.getInstance().getSubAccountId());
                obj.put("subAccName", AccountMgr.getInstance().getSubAccountName());
                obj.put("ageRange", AccountMgr.getInstance().getLoginUser().getAgeRange());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj.toString();
        }

        return "";
    }

    /**
     * Runs on the UI thread. When the migrate switch is on and the channel type is 2, it starts
     * MigrateAActivity with the isLogin extra. Otherwise it completes at once through
     * finishMigrateAnnouncementView.
     */
    private void loginSubSucc(final boolean isLogin) {
        LogUtil.i(TAG, "loginSubSucc");
        UXImpl.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SdkConfig.IsMigrateSw() && ChannelMgr.getInstance().getChannelType() == 2) {
                    Activity activity = UXImpl.getInstance().getActivity();
                    Intent intent = new Intent(activity, MigrateAActivity.class);
                    intent.putExtra("isLogin", isLogin);
                    activity.startActivity(intent);
                } else {
                    finishMigrateAnnouncementView(isLogin);
                }
            }
        });
    }

    /**
     * With player data present, it reports 1602 and calls the game's login or switch success,
     * chosen by isLogin, and then shows the float view even if no game callback is set. With no
     * data, it sends the matching failure with PLAYER_DATA_GET_FAIL instead.
     */
    public void finishMigrateAnnouncementView(boolean isLogin) {
        String backMsg = getGameLoginMsg();
        LogUtil.i(TAG, "finishMigrateAnnouncementView");
        if (!TextUtils.isEmpty(backMsg)) {
            if (gameCallBack != null) {
                UXControlEx.getInstance().reportCollection4Succ("1602");
                if (isLogin) {
                    gameCallBack.onLoginSuccess(backMsg);
                } else {
                    gameCallBack.onSwitchSuccess(backMsg);
                }
            }

            // show floatView
            ChannelMgr.getInstance().showFloatView();
        } else {
            LogUtil.e(TAG, "finishMigrateAnnouncementView getGameLoginMsg is null");
            if (isLogin) {
                gameCallBack.onLoginFailed(new ErrorInfo(ErrorCode.PLAYER_DATA_GET_FAIL).toString());
            } else {
                gameCallBack.onSwitchFailed(new ErrorInfo(ErrorCode.PLAYER_DATA_GET_FAIL).toString());
            }
        }
    }

    /**
     * @param initNotifier 初始化结果回调
     * @param callBack 登录回调
     */
    public void regiestEventCallback(Activity activity, InitNotifier initNotifier, AccountCallBack callBack) {
        gameCallBack = callBack;
        gameinitNotifier = initNotifier;
    }

    public void initActivity(Activity activity) {
        initActivity(activity, new UInitConfig());
    }

    /**
     * Stores the init config, gives the activity to ChannelMgr, marks activity init as started and
     * reports 1200. An earlier application-init failure is reported as an init failure here. When
     * no SDK config string is cached yet, init waits for a config request (or for the
     * date-settings flow) before initActivityWithPermissions runs.
     */
    public void initActivity(Activity activity, UInitConfig initConfig) {
        DataCache.getInstance().setInitConfig(initConfig);
        if (gameCallBack == null || gameinitNotifier == null) {
            LogUtil.waringDB(TAG, "未设置回调事件，请检查！！！");
        }
        ChannelMgr.getInstance().setActivity(activity);

        mHasinit = true;
        UXControlEx.getInstance().reportCollection4Succ("1200");
        // oaid get
        DataCache.getInstance().getOaidEx(null);

        // application init fail
        if (null != errorInitInfo) {
            SdkInitNotifier.onFailed(errorInitInfo.toString());
            return;
        }

        // config maybe get fail
        if (TextUtils.isEmpty(UXImpl.getInstance().getSdkConfigStr())) {
            // 检查时间异常
            if (SdkConfig.isTimeAbnormal()) {
                showTimeAbnormalDiglog();
                return;
            }

            UIUtil.showLoading(activity);
            Notifier notifiers = new Notifier() {
                @Override
                public void onSuccess(String msg) {
                    initActivityWithPermissions();
                }

                // Left empty because RequestSdkConfigNotifier has already removed the loading view
                // and shown the failure UI.
                @Override
                public void onFailed(ErrorInfo code) {
                }
            };
            SdkConfig.requestSdkConfig(new RequestSdkConfigNotifier(notifiers));

        } else {
            initActivityWithPermissions();
        }
    }

    /**
     * A single-button dialog that cannot be dismissed with back. Confirming opens the system date
     * settings for a result under RequestCode.SettingTime.
     */
    private void showTimeAbnormalDiglog() {
        CustomDialog dialog = new CustomDialog.Builder(UXImpl.getInstance().getActivity())
                .setContent(ResUtil.getString(UXImpl.getInstance().getActivity(), "gallerel_time_error_tip"))
                .setListenerConfirm(new CustomDialog.onClickButton() {
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        UXImpl.getInstance().getActivity().startActivityForResult(intent, RequestCode.SettingTime);
                    }
                }).setSigleBtn(true).setClickDismiss(true).setCanBack(false).build();
        dialog.show();
    }

    public void checkUpdateSdk() {
        // 是否使用assest里的jar进行替换
        if (!UXImpl.getInstance().isUseAssetsJar()) {
            UXImpl.getInstance().setUpdateComplete();
            return;
        }
        LogUtil.i(TAG, "start check update sdk");

        // 统计检查更新
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", new Object[]{"1205"});
        String sdkNowSanboxVersion = UXImpl.getInstance().getSdkVersion();
        if (TextUtils.isEmpty(sdkNowSanboxVersion)) {
            LogUtil.waringDB(TAG, "版本号异常");
            UXImpl.getInstance().setUpdateComplete();
            return;
        }
        String[] now_vrs = sdkNowSanboxVersion.split("\\.");
        if (now_vrs.length < 4) {
            LogUtil.waringDB(TAG, "版本号异常:" + sdkNowSanboxVersion);
            UXImpl.getInstance().setUpdateComplete();
            return;
        }
        boolean needUpdate = false;
        try {
            String version;
            String downUrl = SdkConfig.getSdkUpdateUrl();
            if (TextUtils.isEmpty(downUrl)) {
                LogUtil.i(TAG, "热更地址为空");
                UXImpl.getInstance().setUpdateComplete();
                return;
            }
            // 热更sdk版本
            version = SdkConfig.getSdkUpdateVersion();
            String[] urs = version.split("\\.");
            if (urs.length < 4) {
                LogUtil.waringDB(TAG, "热更版本号异常:" + version);
                UXImpl.getInstance().setUpdateComplete();
                return;
            }

            // The current version's numbers are parsed before the first two parts are compared, so
            // a non-numeric part here throws. The exception is caught below and treated as no
            // update.
            int now_vrs3 = Integer.parseInt(now_vrs[2]);
            int now_vrs4 = Integer.parseInt(now_vrs[3]);
            if (now_vrs[0].equals(urs[0]) && now_vrs[1].equals(urs[1])) {
                int v3 = Integer.parseInt(urs[2]);
                int v4 = Integer.parseInt(urs[3]);
                if (v3 > now_vrs3) {
                    needUpdate = true;
                } else if (v3 == now_vrs3) {
                    if (v4 > now_vrs4) {
                        needUpdate = true;
                    }
                }
            }
            if (!needUpdate) {
                LogUtil.i(TAG, "not need update sdk：" + version);
                UXImpl.getInstance().setUpdateComplete();
                return;
            }

            LogUtil.i(TAG, "start do update sdk");
            UXImpl.getInstance().doUpdate(downUrl, version);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, "check sdk update Exception2 ：", e);
            UXImpl.getInstance().setUpdateComplete();
            return;
        }
    }

    /**
     * Runs once. It passes the main activity to the channel, plugin and advert managers, then runs
     * the SDK update check and reports activity through UXActionMgr.
     */
    private void initActivityWithPermissions() {
        if (mHasinitPermissions) {
            return;
        }
        mHasinitPermissions = true;
        //Channel mgr
        ChannelMgr.getInstance().initActivity(UXImpl.getInstance().getActivity());
        PluginMgr.getInstance().initActivity(UXImpl.getInstance().getActivity());
        AdvertMgr.getInstance().initActivity(UXImpl.getInstance().getActivity());


        LogUtil.d(TAG, "checkUpdateSdk");
        checkUpdateSdk();

        LogUtil.d(TAG, "checkUpdate gane");
        // 活跃
        UXActionMgr.getInstance().onActivite();
    }

    /**
     * Clears this singleton and the singletons of the listed managers, so the next getInstance
     * starts with every flag reset. Saved preferences such as the denied list are kept.
     */
    public static void destroy() {
        instance = null;
        ChannelMgr.destroy();
        PluginMgr.destroy();
        AdvertMgr.destroy();
        DataCache.destroy();
        UXControlEx.destroy();
        AccountMgr.destroy();
    }

    public boolean isInitActivity() {
        return mHasinit;
    }


    public void reportRoleData(String type, UGameRoleInfo gameInfo) {
        ChannelMgr.getInstance().reportRoleData(type, gameInfo);
    }

    /**
     * @param orderInfo 订单信息
     */
    public void pay(UOrderInfo orderInfo) {
        if (!initComplete) {
            accountCallBack.onPayFailed(orderInfo.outOrderNo, "", new ErrorInfo(ErrorCode.INIT_FAIL).toString());
            return;
        }
        if (!AccountMgr.getInstance().isLoginSub()) {
            accountCallBack.onPayFailed(orderInfo.outOrderNo, "", new ErrorInfo(ErrorCode.UN_LOGIN).toString());
            return;
        }

        if (null == orderInfo || null == orderInfo.gameRoleInfo) {
            accountCallBack.onPayFailed(orderInfo.outOrderNo, "", new ErrorInfo(ErrorCode.PAY_FAIL_ARGUMENT).toString());
            return;
        }
        ChannelMgr.getInstance().doPay(orderInfo);
    }

    /**
     * Requires both init stages to be finished. The in-progress flag is set before doLogin, so a
     * repeated call is rejected with LOGIN_IN_HAND, and onLoginFailed then keeps the flag set for
     * the running login.
     */
    public void login() {
        if (!initComplete) {
            LogUtil.w(TAG, "未初始化");
            accountCallBack.onLoginFailed(new ErrorInfo(ErrorCode.INIT_FAIL).toString());
            return;
        }

        if (!initGameComplete) {
            LogUtil.w(TAG, "未初始化");
            accountCallBack.onLoginFailed(new ErrorInfo(ErrorCode.INIT_FAIL).toString());
            return;
        }

        if (isLogining) {
            accountCallBack.onLoginFailed(new ErrorInfo(ErrorCode.LOGIN_IN_HAND).toString());
            return;
        }
        isLogining = true;
        ChannelMgr.getInstance().doLogin();
    }

    public void logout() {
        if (!initComplete) {
            LogUtil.w(TAG, "未初始化");
            return;
        }

        // Closes the SDK's own activities before the channel logs out.
        UxBaseActivity.finishAllBaseActivity();
        ChannelMgr.getInstance().doLogout();
    }

    /**
     * Only warns when init has not finished; the channel exit runs anyway.
     */
    public void exit() {
        if (!initComplete) {
            LogUtil.w(TAG, "未初始化");
        }
        ChannelMgr.getInstance().doExit();
    }

    /**
     * Returns silently without any callback when not initialised or not logged in.
     */
    public void cancelAccount() {
        if (!initComplete) {
            LogUtil.w(TAG, "未初始化");
            return;
        }

        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.e(TAG, "未登录");
            return;
        }

        ChannelMgr.getInstance().cancelAccount();
    }

    public void showFloatView() {
        ChannelMgr.getInstance().showFloatView();
    }

    public void hideFloatView() {
        ChannelMgr.getInstance().dismissFloatView();
    }

    /**
     * Each lifecycle method forwards the same arguments to ChannelMgr and then PluginMgr.
     */
    public void onCreate(Activity context) {
        ChannelMgr.getInstance().onCreate(context);
        PluginMgr.getInstance().onCreate(context);
    }

    public void onStart(Activity context) {
        ChannelMgr.getInstance().onStart(context);
        PluginMgr.getInstance().onStart(context);
    }

    /**
     * Starts the activity-time report task. onStop cancels it, so it runs only while the activity
     * is in the foreground.
     */
    public void onResume(Activity context) {
        ChannelMgr.getInstance().onResume(context);
        PluginMgr.getInstance().onResume(context);

        // activite time 统计
        LogReportTask.getInstance().schedule();
    }

    public void onPause(Activity context) {
        ChannelMgr.getInstance().onPause(context);
        PluginMgr.getInstance().onPause(context);
    }

    public void onStop(Activity context) {
        ChannelMgr.getInstance().onStop(context);
        PluginMgr.getInstance().onStop(context);

        // activite time 统计
        LogReportTask.getInstance().cancel();
    }

    public void onRestart(Activity context) {
        ChannelMgr.getInstance().onRestart(context);
        PluginMgr.getInstance().onRestart(context);
    }

    /**
     * Also tells UXActionMgr the game is exiting, after the channel and plugins.
     */
    public void onDestroy(Activity context) {
        ChannelMgr.getInstance().onDestroy(context);
        PluginMgr.getInstance().onDestroy(context);

        UXActionMgr.getInstance().onExit();
    }

    public void onNewIntent(Activity context, Intent intent) {
        ChannelMgr.getInstance().onNewIntent(context, intent);
        PluginMgr.getInstance().onNewIntent(context, intent);
    }

    /**
     * Reports 1202 each time it runs, including verification retries. With the update switch off,
     * the game init finishes at once. Otherwise the forced-update config is requested; a
     * successful reply passes its data object, which may be null, and a failure passes null.
     * Either way callGameInit decides.
     */
    private void checkGameUpdate() {

        // 统计游戏热更
        UXControlEx.getInstance().reportCollection4Succ("1202");

        LogUtil.w("GameUpdate", "check update sw: " + SdkConfig.IsGameUpdateSw());
        if (!SdkConfig.IsGameUpdateSw()) {
            callGameInit(null);
            return;
        }

        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            @Override
            public void onSuccess() {
                // After a verification step succeeds, the whole check runs again from the start.
                checkGameUpdate();
            }
        };

        UIUtil.showLoading();
        String url = UrlConsts.getMerchantUrl();
        HttpHelper.post(url, ArgumentsUtil.getGameUpdateConfig(), new HttpNotifier(UrlConsts.force_config, verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject msg) {

                JSONObject data = msg.optJSONObject("data");
                callGameInit(data);
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e("GameUpdate", "请求强更信息失败");
                callGameInit(null);
            }
        });

    }

    /**
     * When GameUpdate shows an update dialog, init stops here: initGameComplete stays false, so
     * login() keeps failing, and the game is not told. Otherwise, after 200 ms on the main thread,
     * init is marked complete and the game's onSuccess is called.
     */
    private void callGameInit(JSONObject data) {
        UIUtil.removeLoading();
        if (GameUpdate.showGameUpdateDialog(data)) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initGameComplete = true;
                if (gameinitNotifier != null) {
                    gameinitNotifier.onSuccess();
                }
            }
        }, 200);
    }

    /**
     * Forwards the result to the channel, plugins, download helper and permission helper first.
     * Then RequestCode.Announcement continues the init chain with the game-update check, and
     * RequestCode.SettingTime fetches the config again after the user changes the date.
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        ChannelMgr.getInstance().onActivityResult(context, requestCode, resultCode, data);
        PluginMgr.getInstance().onActivityResult(context, requestCode, resultCode, data);
        AppDownloadUtils.onActivityResult(context, requestCode, resultCode, data);

        if (null != mPermissionHelper) {
            mPermissionHelper.onActivityResult(requestCode, resultCode, data);
        }

        // announcement closed
        if (requestCode == RequestCode.Announcement) {
            checkGameUpdate();
        }

        // back from date settings
        if (RequestCode.SettingTime == requestCode) {
            Notifier notifiers = new Notifier() {
                @Override
                public void onSuccess(String msg) {
                    // Lets a pending requestSdkConfig caller finish after the date was fixed.
                    if (null != rSdkConfigCallBack) {
                        rSdkConfigCallBack.onSuccess(msg);
                    }

                    // Continues activity init only if initActivity already ran. The once-only
                    // guard stops a second run.
                    if (mHasinit) {
                        initActivityWithPermissions();
                    }
                }

                @Override
                public void onFailed(ErrorInfo code) {
                }
            };

            UIUtil.showLoading(context);
            SdkConfig.requestSdkConfig(new RequestSdkConfigNotifier(notifiers));
        }
    }


    /**
     * Saves the callback so that the date-settings return path can also reach it, then fetches the
     * config behind a loading view.
     */
    public void requestSdkConfig(Activity context, Notifier callBack) {
        rSdkConfigCallBack = callBack;

        UIUtil.showLoading(context);
        LogUtil.i(TAG, "requestSdkConfig->>>>>>>");
        SdkConfig.requestSdkConfig(new RequestSdkConfigNotifier(rSdkConfigCallBack));
    }

    /**
     * Wraps a notifier so the loading view is removed on both outcomes. On failure it shows either
     * the time-abnormal dialog or, passing itself, GameUpdate's config-failure message, and then
     * forwards the error.
     */
    class RequestSdkConfigNotifier implements Notifier {
        private Notifier callBack;
        private RequestSdkConfigNotifier self;

        public RequestSdkConfigNotifier(Notifier callBack) {
            this.callBack = callBack;
            self = this;
        }

        @Override
        public void onSuccess(String msg) {
            UIUtil.removeLoading();
            if (callBack != null) {
                callBack.onSuccess(msg);
            }
        }

        @Override
        public void onFailed(ErrorInfo code) {
            LogUtil.e(TAG, "RequestSdkConfigNotifier");
            UIUtil.removeLoading();

            // 检查时间异常
            if (SdkConfig.isTimeAbnormal()) {
                showTimeAbnormalDiglog();
            } else {
                GameUpdate.showConfigFailMsg(self, code);
            }

            if (callBack != null) {
                callBack.onFailed(code);
            }
        }
    }

    /**
     * The permission helper gets the result first so that the SDK's denied list is updated, and
     * then the channel and plugins see it.
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        //权限申请回调
        LogUtil.i(TAG, "onRequestPermissionsResult");
        if (null != mPermissionHelper) {
            LogUtil.i(TAG, "onRequestPermissionsResult11");
            mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        ChannelMgr.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        PluginMgr.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
    }

    public boolean isInitComplete() {
        return initComplete;
    }

    /**
     * Empty module or function names return null. Fixed module names map to manager instances
     * called through InvokeHelper.invokeMode, and "sdkconfig" and "device" are called statically
     * by class name. A module equal to the channel name goes to the channel object, and any other
     * name goes to PluginMgr. The checks run in order, so a channel named "account" would reach
     * AccountMgr, while one named "data" would reach the channel.
     */
    public Object callFunction(String moduleType, String functionName, Object... infos) {
        if (TextUtils.isEmpty(moduleType)) {
            LogUtil.waringDB(TAG, "callFunction moduleType is null ");
            return null;
        }

        if (TextUtils.isEmpty(functionName)) {
            LogUtil.waringDB(TAG, "callFunction functionName is null ");
            return null;
        }
        LogUtil.i(TAG, "callFunction: [ " + moduleType + "  ] [ " + functionName + " ] " + infos.length);
        if ("commom".equals(moduleType)) {
            Object obj = UXControlEx.getInstance();
            return InvokeHelper.invokeMode(obj, functionName, infos);
        }
        if ("channel".equals(moduleType)) {
            Object obj = ChannelMgr.getInstance();
            return InvokeHelper.invokeMode(obj, functionName, infos);
        }

        if ("account".equals(moduleType)) {
            Object obj = AccountMgr.getInstance();
            return InvokeHelper.invokeMode(obj, functionName, infos);
        }

        // The channel match comes after the "commom", "channel" and "account" checks but before
        // "data", "sdkconfig", "device" and "pluginMgr". A missing channel object returns null.
        if (moduleType.equals(ChannelMgr.getInstance().getChannelName())) {
            Object obj = ChannelMgr.getInstance().getChanne();
            if (obj != null) {
               return InvokeHelper.invokeMode(obj, functionName, infos);
            }

            LogUtil.e(TAG, "call fail,the channel obj is null ");
            return null;
        }

        if ("data".equals(moduleType)) {
            Object obj = DataCache.getInstance();
            return InvokeHelper.invokeMode(obj, functionName, infos);
        }

        if ("sdkconfig".equals(moduleType)) {
            return InvokeHelper.invokeStaticMode("com.gallerel.common.SdkConfig", functionName, infos);
        }

        if ("device".equals(moduleType)) {
            return InvokeHelper.invokeStaticMode("com.gallerel.util.DeviceUtil", functionName, infos);
        }

        if ("pluginMgr".equals(moduleType)) {
            Object obj = PluginMgr.getInstance();
            return InvokeHelper.invokeMode(obj, functionName, infos);
        }

        // Any module name not matched above is passed to the plugin manager unchanged.
        return PluginMgr.getInstance().callFunction(moduleType, functionName, infos);
    }
}
