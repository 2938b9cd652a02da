/*
 * Connects the ad SDK to the host's BasePlugin life cycle and hands banner, interstitial and
 * rewarded-video requests to one helper per type, each built on first use. checkData reads appId
 * from the config, and initApplicationEX starts the SDK with that stored id, so checkData has to
 * run first. mInitSuccess becomes true only in the SDK's start-success callback, and every show
 * method refuses with PLUGIN_INIT_FAIL until then. Helpers are built with the mActivity set by
 * initActivity and are reused until onDestroy drops them.
 */
package com.gallerel.plugin.adnet;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.gallerel.common.DataCache;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.ChannelMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.notifier.InterstitialAdListener;
import com.gallerel.notifier.RewardAdListener;
import com.gallerel.plugin.BasePlugin;
import com.gallerel.util.LogUtil;

import org.json.JSONObject;

public class PluginAdYLH extends BasePlugin {

    private String mAppId;
    private Interstitial mInterstitial;
    private Vedio mVedio;
    private Banner mBanner;

    public PluginAdYLH(String modelType) {
        super(modelType);
    }

    @Override
    public void initApplicationEX(Application application) {
        try {
            GDTAdSdk.initWithoutStart(application.getApplicationContext(), mAppId);
            // These settings are applied between initWithoutStart and start, so they are in place
            // when the SDK starts.
            GlobalSetting.setChannel(getChannel());
            GlobalSetting.setEnableCollectAppInstallStatus(true);
            GlobalSetting.setEnableMediationTool(DataCache.getInstance().isDebugLog());

            // start reports its result asynchronously. Show calls made before onStartSuccess fail
            // with PLUGIN_INIT_FAIL, and a failed start leaves mInitSuccess false.
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() { // 使用 OnStartListener 回调 start 结果
                @Override
                public void onStartSuccess() {
                    // 初始化成功
                    mInitSuccess = true;
                    LogUtil.i(TAG, " GDTAdSdk.start succ");
                }

                @Override
                public void onStartFailed(Exception e) {
                    // 初始化出现异常
                    LogUtil.e(TAG, " GDTAdSdk.start fail: " + e.getMessage());
                }
            });
        } catch (Throwable e) {
            // Any Throwable during SDK setup is logged instead of propagating to application
            // startup; mInitSuccess then stays false.
            LogUtil.errorDB(TAG, e);
        }
    }

    @Override
    public boolean checkData(Application application, JSONObject jsonObject) {
        // optString returns an empty string for a missing key, so a config without appId makes
        // this method return false.
        mAppId = jsonObject.optString("appId");
        LogUtil.i(TAG, "checkData appid:" + mAppId);
        return !TextUtils.isEmpty(mAppId);
    }

    @Override
    public void initActivity(Activity activity) {
        // Helpers built later capture this activity; helpers already built keep the activity they
        // were given.
        mActivity = activity;
    }

    public void showVideo(String BusinessId, final String code, String rewardName, int rewardCount, final RewardAdListener callback) {
        LogUtil.i(TAG, "showVideo: " + code);
        if (!mInitSuccess) {
            callback.onError(new ErrorInfo(ErrorCode.PLUGIN_INIT_FAIL).toString());
            LogUtil.e(TAG, "not init succ");
            return;
        }

        // Built once and reused for later requests until onDestroy clears it; the banner and
        // interstitial helpers below follow the same rule.
        if (null == mVedio) {
            mVedio = new Vedio(mActivity);
        }
        mVedio.show(BusinessId, code, rewardName, rewardCount, callback);
    }


    public void showBanner(String BusinessId, final String code, final FrameLayout expressContainer, int w, int h, BannerAdListener callback) {
        LogUtil.i(TAG, "showBanner: " + code);
        if (!mInitSuccess) {
            LogUtil.e(TAG, "not init succ");
            callback.onError(new ErrorInfo(ErrorCode.PLUGIN_INIT_FAIL).toString());
            return;
        }

        if (null == mBanner) {
            mBanner = new Banner(mActivity);
        }
        // Banner empties this container and puts the new banner view into it.
        mBanner.show(BusinessId, code, expressContainer, w, h, callback);
    }

    public void showInteraction(String BusinessId, final String code, int w, int h, final InterstitialAdListener callback) {
        LogUtil.i(TAG, "showInteraction: " + code);
        if (!mInitSuccess) {
            LogUtil.e(TAG, "not init succ");
            callback.onError(new ErrorInfo(ErrorCode.PLUGIN_INIT_FAIL).toString());
            return;
        }

        if (null == mInterstitial) {
            mInterstitial = new Interstitial(mActivity);
        }
        mInterstitial.show(BusinessId, code, w, h, callback);
    }

    /**
     * Releases and drops the banner and interstitial helpers and drops the video helper, so the
     * next show builds them with the current mActivity.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (null != mBanner) {
            mBanner.onDestroy();
            mBanner = null;
        }
        if (null != mInterstitial) {
            mInterstitial.onDestroy();
            mInterstitial = null;
        }
        mVedio = null;
    }

    private int getChannel() {
        // Names not listed below, and a null name, keep 999. The literals are on the left of
        // equals, so a null name simply falls through. For example "oppoonline" gives 6 and
        // "huaweihms" gives 8.
        int ct = 999;
        String name = ChannelMgr.getInstance().getChannelName();
        if ("vivo".equals(name)) {
            ct = 7; // vivo 7
        } else if ("oppo".equals(name)) {
            ct = 6; // oppo 6
        } else if ("oppoastore".equals(name)) {
            ct = 6; // oppo 6
        } else if ("oppoonline".equals(name)) {
            ct = 6; // oppo 6
        } else if ("huaweihms".equals(name)) {
            ct = 8; // 华为8
        } else if ("yingyongbao".equals(name)) {
            ct = 9; // 应用宝 9
        } else if ("baidu".equals(name)) {
            ct = 1; // 百度 1
        }
        return ct;
    }
}
