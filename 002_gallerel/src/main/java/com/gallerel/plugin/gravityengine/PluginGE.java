/*
 * Bridges the app's analytics plugin framework to the Gravity Engine SDK. It reports registration,
 * login, purchase, logout, ad-show and custom events, and sets super and user properties. The
 * sequence is fixed: checkData stores the access token, then initActivity keeps the activity and
 * builds the SDK instance with auto-tracking on the UI thread. initSdk then gets the OAID and
 * calls initialize, at the point getInitNode() picks (1 at activity setup, 2 on register, 3 on
 * login). Most reporting methods do nothing unless isEnabled() is true; purchases check
 * isPayEnabled() instead.
 */
package com.gallerel.plugin.gravityengine;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.oaid.OaidHelper;

import com.gallerel.common.DataCache;
import com.gallerel.core.UXActionMgr;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.plugin.BaseTFPluhin;
import com.gallerel.plugin.PluginMgr;
import com.gallerel.util.DeviceUtil;
import com.gallerel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 引力引擎的插桩
 */
public class PluginGE extends BaseTFPluhin {
    /**
     * Filled only by checkData from the "ACCESS_TOKEN" config key; both GEConfig.getInstance and
     * initialize read it, so checkData must run before initActivity.
     */
    private String ACCESS_TOKEN = "";
    /**
     * Assigned inside the UI-thread runnable in setupAndStart; every reporting method dereferences
     * it without a null check, so it must be set before any of them runs.
     */
    private GravityEngineSDK gravityEngineSDKInstance;

    public PluginGE(String model) {
        super(model);
        // Plugin type code that onPurchase passes to UXActionMgr.getReportAmount.
        mTfType = 9;
    }

    @Override
    public void onActivite() {
        // No explicit activation call is made; the APP_INSTALL auto-track type enabled in
        // setupAndStart is relied on instead.
        LogUtil.i(TAG, "初始化会自动上报，无需处理");
    }

    @Override
    public void onRegister(final String uxOrder, final String uxRoleId
            , final String uxRoleName) {
        LogUtil.i(TAG, "onRegister");
        // Reports registration only once the SDK is usable, whether that happens right now or
        // inside the initialize callback.
        UXNotifier notifier = new UXNotifier() {
            @Override
            public void onSuccess(String data) {
                if (!isEnabled()) {
                    return;
                }
                LogUtil.i(TAG, "调用引力注册上报事件");
                gravityEngineSDKInstance.trackRegisterEvent();
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.i(TAG, "引力初始化失败");
            }
        };
        // When the init node is 2, the SDK is first initialized here and the register event is
        // sent from the success callback; otherwise it is sent at once.
        if (getInitNode() == 2) {
            initSdk(notifier);
        } else {
            notifier.onSuccess("");
        }
    }

    @Override
    public void onLogin(String uxOrder, String uxRoleId
            , String uxRoleName) {
        LogUtil.i(TAG, "onLogin");

        // Same pattern as onRegister, but the deferred-init case is init node 3.
        UXNotifier notifier = new UXNotifier() {
            @Override
            public void onSuccess(String data) {
                if (!isEnabled()) {
                    return;
                }
                LogUtil.i(TAG, "调用引力登录上报事件");
                gravityEngineSDKInstance.trackLoginEvent();
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.i(TAG, "引力初始化失败");
            }
        };
        if (getInitNode() == 3) {
            initSdk(notifier);
        } else {
            notifier.onSuccess("");
        }
    }

    @Override
    public void onPurchase(String uxOrder, String tfOrder
            , String uxCpOrder, String openId
            , String pluginUid, String uxProductName
            , String uxProductId, String tfPluginName
            , int uxRealPay) {
        // 引力引擎充值
        LogUtil.i(TAG, "onPurchase");
        // Purchases use the separate pay switch, not isEnabled(), so pay reporting can be turned
        // on or off on its own.
        if(!isPayEnabled()){
            return;
        }
        // The reported amount comes from UXActionMgr, based on this plugin's type and uxRealPay,
        // rather than passing uxRealPay through directly.
        int count = UXActionMgr.getInstance().getReportAmount(mTfType,uxRealPay);
        LogUtil.i(TAG, "onPurchase  amount: "+count);
        // The currency is always "CNY"; the plugin order id, product name and plugin name go with
        // it.
        gravityEngineSDKInstance.trackPayEvent(count, "CNY", tfOrder, uxProductName, tfPluginName);
        LogUtil.i(TAG, "onEvent pay");
    }

    @Override
    public void logAction(String uxEventName, JSONObject uxEventParam) {
        LogUtil.i(TAG, "logAction:" + uxEventName);
        // The four reserved names checked below are dropped because onRegister, onLogin,
        // onPurchase and onLogout already send those events through dedicated SDK calls, and
        // forwarding them again would count them twice.
        if (!isEnabled()) {
            return;
        }
        // 跳过不上报自动事件
        if("$AppRegister".equals(uxEventName)) {
            return;
        }
        if("$AppLogin".equals(uxEventName)) {
            return;
        }
        if("$PayEvent".equals(uxEventName)) {
            return;
        }
        if("$AppLogout".equals(uxEventName)) {
            return;
        }



        // Any other event name reaches the SDK unchanged, with its params.
        LogUtil.i(TAG, "调用引力自定义事件上报:"+uxEventName);
        gravityEngineSDKInstance.track(uxEventName, uxEventParam);

    }

    public void trackAdShowEvent(String platform
    , String ad_type
    , String ad_id
    , String ad_format
    , String posId
    , float cpm) {
        LogUtil.i(TAG, "trackAdShowEvent:"+platform);
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力广告观看事件上报:"+platform);
        // The arguments pass straight through; cpm is not changed here.
        gravityEngineSDKInstance.trackAdShowEvent(platform,ad_type,ad_id,ad_format,posId,cpm);
    }

    @Override
    public void onLogout() {
        LogUtil.i(TAG, "onLogout");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力登出事件上报");
        gravityEngineSDKInstance.trackLogoutEvent();
        // Removes the openid super property set by setPubProOpenId, so events after logout are not
        // tagged with the old user's openid.
        gravityEngineSDKInstance.unsetSuperProperty("openid");
    }

    @Override
    public void onExit() {

    }

    @Override
    public void initApplicationEX(Application app) {

    }

    /**
     * 设置公共属性：oaid 与渠道子id
     */
    public void setPubPro(){
        // Per org.json, putting a null value removes the key, so a missing OAID or package number
        // just leaves that property out instead of failing.
        JSONObject param = new JSONObject();
        try {
            param.put("oaid", DeviceUtil.getOaid());
            param.put("channel_sub_id", DataCache.getInstance().getCpPackageNo());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Any exception from put is only logged, and whatever keys were set are still sent as
        // super properties.
        gravityEngineSDKInstance.setSuperProperties(param);
    }

    public void setPubProOpenId(String openId){
        JSONObject param = new JSONObject();
        try {
            param.put("openid", openId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        gravityEngineSDKInstance.setSuperProperties(param);
    }

    /**
     * Performs the real SDK initialize; a non-null notifier is called only on success, so with a
     * failed init a pending register or login event is never sent.
     */
    private void _init(UXNotifier notifier){
        LogUtil.i(TAG, "_init");
        String oaid = DeviceUtil.getOaid();
        if(!TextUtils.isEmpty(oaid)){
            // The OAID is handed to the SDK's helper only when it is non-empty.
            OaidHelper.setOaid(mActivity, oaid);
        }
        // The same device id is passed for both id arguments of initialize.
        String USER_CLIENT_ID = DataCache.getInstance().getDeveiceIdForGE();
        LogUtil.i(TAG, "USER_CLIENT_ID:"+USER_CLIENT_ID);
        String cp = DataCache.getInstance().getCpPackageNo();
        // Super properties are set before initialize and again on success, so the OAID (which may
        // have been fetched only just now) is attached either way.
        setPubPro();
        gravityEngineSDKInstance.initialize(ACCESS_TOKEN, USER_CLIENT_ID, USER_CLIENT_ID,cp, new InitializeCallback() {

            public void onFailed(String error, JSONObject extend) {
                LogUtil.i(TAG, "ge init faile : " + error);
            }

            public void onSuccess(JSONObject autoTrackParams, JSONObject extend) {
                LogUtil.i(TAG, "ge init succ  ");
                // Marks init as successful in the base class state.
                mInitSuccess = true;
                setPubPro();
                if(null != notifier){
                    notifier.onSuccess("");
                }
            }
        }, false);
    }

    /**
     * Ensures _init runs exactly once per call, whether or not an OAID can be fetched.
     */
    private void initSdk(UXNotifier notifier) {
        LogUtil.i(TAG, "initSdk START ");
        // Without the "oaid" capability there is nothing to wait for, so initialization starts at
        // once.
        if(!PluginMgr.getInstance().isSupport("oaid")){
            _init(notifier);
        }else{
            // Both callbacks call _init, so a failed OAID lookup only delays initialization and
            // never stops it.
            UXNotifier myNotifier = new UXNotifier() {
                @Override
                public void onSuccess(String data) {
                    //初始化引力引擎
                    _init(notifier);
                }

                @Override
                public void onFailed(String msg) {
                    LogUtil.i(TAG, "oaid终究是获取失败拉,直接初始化把 ");
                    _init(notifier);
                }
            };
            LogUtil.i(TAG, "去拿oaid== "+myNotifier);
            // Asynchronous; _init runs later, from whichever callback DataCache calls.
            DataCache.getInstance().getOaidEx(myNotifier);
        }
    }


    @Override
    public boolean checkData(Application app, JSONObject tfAllInfo) {
        // optString returns "" for a missing key, so a missing or empty token both make the plugin
        // config invalid.
        ACCESS_TOKEN = tfAllInfo.optString("ACCESS_TOKEN");
        // Logs only whether the token is present, never its value.
        LogUtil.i(TAG, "ACCESS_TOKEN set: " + !TextUtils.isEmpty(ACCESS_TOKEN));
        if (TextUtils.isEmpty(ACCESS_TOKEN)) {
            LogUtil.e(TAG, "the plugin config ACCESS_TOKEN is empty ");
            return false;
        }
        return true;
    }

    private void setupAndStart(){

        // Construction runs via runOnUiThread: at once if the caller is on the UI thread,
        // otherwise posted for later.
        mActivity.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                GEConfig config = GEConfig.getInstance(mActivity, ACCESS_TOKEN);
                // Debug mode is turned on only when the app-wide debug log flag is set.
                if(DataCache.getInstance().isDebugLog()){
                    config.setMode(GEConfig.ModeEnum.DEBUG);
                }
                gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(config);
                // Clears any openid super property still present when the instance starts, so a
                // new session does not reuse a previous user's openid.
                gravityEngineSDKInstance.unsetSuperProperty("openid");

                // 开启全埋点
                List<GravityEngineSDK.AutoTrackEventType> typeList = new ArrayList<>();
                // 激活全埋点
                typeList.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
                // APP 启动采集
                typeList.add(GravityEngineSDK.AutoTrackEventType.APP_START);
                // APP 退出采集
                typeList.add(GravityEngineSDK.AutoTrackEventType.APP_END);
                // APP 崩溃采集
                typeList.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
                // APP 每个页面停留时长采集
                typeList.add(GravityEngineSDK.AutoTrackEventType.APP_VIEW_SCREEN);
                // APP 控件点击采集
                typeList.add(GravityEngineSDK.AutoTrackEventType.APP_CLICK);
                // Turns on automatic collection of install, start, end, crash, screen-view and
                // click events.
                gravityEngineSDKInstance.enableAutoTrack(typeList);


            }
        });

    }

    @Override
    public void initActivity(Activity activity) {
        // Must be set first, because setupAndStart and _init both use mActivity.
        mActivity = activity;
        setupAndStart();
        // Init node 1 initializes right at activity setup, with no event waiting on the result.
        if (getInitNode() == 1) {
            initSdk(null);
        }
    }



    public void setSuperProperties(JSONObject property) {
        LogUtil.i(TAG, "setSuperProperties");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力setSuperProperties");
        gravityEngineSDKInstance.setSuperProperties(property);
    }

    public void unsetSuperProperty(String propertyKey) {
        LogUtil.i(TAG, "unsetSuperProperty");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 unsetSuperProperty");
        gravityEngineSDKInstance.unsetSuperProperty(propertyKey);
    }

    public void clearSuperProperties() {
        LogUtil.i(TAG, "clearSuperProperties");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 clearSuperProperties");
        gravityEngineSDKInstance.clearSuperProperties();
    }

    public JSONObject getSuperProperties() {
        LogUtil.i(TAG, "getSuperProperties");
        if (!isEnabled()) {
            // When disabled, an empty object is returned instead of querying the SDK, so callers
            // still get a non-null value from this branch.
            return new JSONObject();
        }
        LogUtil.i(TAG, "调用引力 getSuperProperties");
        return gravityEngineSDKInstance.getSuperProperties();
    }

    public void timeEvent(String event) {
        LogUtil.i(TAG, "timeEvent");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 timeEvent");
        gravityEngineSDKInstance.timeEvent(event);
    }

    public void flush() {
        LogUtil.i(TAG, "flush");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 flush");
        gravityEngineSDKInstance.flush();
    }

    public void user_set(JSONObject actionParam){
        LogUtil.i(TAG, "user_set");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 user_set");
        gravityEngineSDKInstance.user_set(actionParam);
    }

    public void user_setOnce(JSONObject actionParam){
        LogUtil.i(TAG, "user_setOnce");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 user_setOnce");
        gravityEngineSDKInstance.user_setOnce(actionParam);
    }

    public void user_increment(String property, Number value){
        LogUtil.i(TAG, "user_increment");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 user_increment");
        gravityEngineSDKInstance.user_increment(property,value);
    }

    public void user_max(String property, Number value){
        LogUtil.i(TAG, "user_max");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 user_max");
        gravityEngineSDKInstance.user_max(property,value);
    }

    public void user_min(String property, Number value){
        LogUtil.i(TAG, "user_min");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 user_min");
        gravityEngineSDKInstance.user_min(property,value);
    }

    public void user_append(JSONObject actionParam){
        LogUtil.i(TAG, "user_append");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 user_append");
        gravityEngineSDKInstance.user_append(actionParam);
    }

    public void user_uniqAppend(JSONObject actionParam){
        LogUtil.i(TAG, "user_uniqAppend");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 user_uniqAppend");
        gravityEngineSDKInstance.user_uniqAppend(actionParam);
    }

    public void user_delete(){
        LogUtil.i(TAG, "user_delete");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 user_delete");
        gravityEngineSDKInstance.user_delete();
    }

    public void user_unset(String property){
        LogUtil.i(TAG, "user_unset");
        if (!isEnabled()) {
            return;
        }
        LogUtil.i(TAG, "调用引力 user_unset");
        // The SDK takes an array of keys; this wraps the single property into a one-element array.
        gravityEngineSDKInstance.user_unset(new String[]{property});
    }

}
