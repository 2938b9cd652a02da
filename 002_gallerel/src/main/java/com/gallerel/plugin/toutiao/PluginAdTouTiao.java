/*
 * Adapts TTAdSdk to the host's BasePlugin lifecycle and exposes reward video, banner and
 * interstitial requests. checkData stores the appId that initApplicationEX and initActivity read,
 * so it has to run before them for that value to be set; initActivity then starts the SDK on the
 * UI thread and sets mInitSuccess from the success callback. Each show method checks that flag,
 * the SDK's own init state and the sub-account login before lazily creating its Vedio, Banner or
 * Interstitial helper, which is reused for later calls until onDestroy drops them.
 */
package com.gallerel.plugin.toutiao;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.gallerel.common.DataCache;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.AccountMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.notifier.InterstitialAdListener;
import com.gallerel.notifier.RewardAdListener;
import com.gallerel.plugin.BasePlugin;
import com.gallerel.util.DeviceUtil;
import com.gallerel.util.LogUtil;

import org.json.JSONObject;

public class PluginAdTouTiao extends BasePlugin {

    private Vedio mVedio;
    private Banner mBanner;
    private Interstitial mInterstitial;
    private String mAppId;

    public PluginAdTouTiao(String modelType) {
        super(modelType);
    }

    @Override
    public void initApplicationEX(Application application) {
        // If checkData has not run yet, mAppId is still null when this config is built; debug
        // logging follows the DataCache flag.
        TTAdConfig cf = new TTAdConfig.Builder()
                .appId(mAppId)
                .appName(DeviceUtil.getAppName())
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(DataCache.getInstance().isDebugLog())
                .directDownloadNetworkType(new int[]{4, 3, 5, 6, 1}) //允许直接下载的网络类型
                .supportMultiProcess(false)
                .build();
        TTAdSdk.init(application, cf);
    }

    @Override
    public boolean checkData(Application application, JSONObject jsonObject) {
        // optString returns an empty string for a missing key, so a config without appId makes
        // checkData return false.
        mAppId = jsonObject.optString("appId");
        LogUtil.i(TAG, "checkData appid:" + mAppId);
        return (!TextUtils.isEmpty(mAppId));
    }

    @Override
    public void initActivity(Activity activity) {
        mActivity = activity;
        // Without an appId the SDK start is skipped, so this method never sets mInitSuccess.
        if (TextUtils.isEmpty(mAppId)) {
            return;
        }

        // The start result arrives through the callback, and mInitSuccess is set only from its
        // success branch.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdSdk.start(new TTAdSdk.Callback() {
                    @Override
                    public void success() {
                        LogUtil.i(TAG, " TTAdSdk.start succ");
                        mInitSuccess = true;
                    }

                    @Override
                    public void fail(int i, String s) {
                        // A failed start is only logged; mInitSuccess is not set here.
                        LogUtil.errorDB(TAG, " TTAdSdk.start fail: " + i + " " + s);
                    }
                });
            }
        });
    }

    /**
     * 显示激励视频
     */
    public void showVideo(String BusinessId, String code, String rewardName, int rewardCount, RewardAdListener callback) {
        LogUtil.i(TAG, "showVideo: " + code);
        // Both the plugin flag and the SDK's own state must be true, and login is checked only
        // after that, so an uninitialised SDK reports PLUGIN_INIT_FAIL even for a logged-out user.
        if (mInitSuccess && TTAdSdk.isInitSuccess()) {
            if (!AccountMgr.getInstance().isLoginSub()) {
                LogUtil.e(TAG, "not login");
                callback.onError(new ErrorInfo(ErrorCode.UN_LOGIN).toString());
                return;
            }

            // Created once with the mActivity current at first use and reused for every later
            // reward video request.
            if (mVedio == null) {
                mVedio = new Vedio(mActivity);
            }
            mVedio.show(BusinessId, code, rewardName, rewardCount, callback);
        } else {
            callback.onError(new ErrorInfo(ErrorCode.PLUGIN_INIT_FAIL).toString());
            LogUtil.e(TAG, "not init succ");
        }
    }

    /**
     * 显示横幅
     */
    public void showBanner(String BusinessId, String code, FrameLayout expressContainer, int w, int h, BannerAdListener callback) {
        LogUtil.i(TAG, "showBanner: " + code);
        if (mInitSuccess && TTAdSdk.isInitSuccess()) {
            if (!AccountMgr.getInstance().isLoginSub()) {
                LogUtil.e(TAG, "not login");
                callback.onError(new ErrorInfo(ErrorCode.UN_LOGIN).toString());
                return;
            }

            if (mBanner == null) {
                mBanner = new Banner(mActivity);
            }

            // The same Banner is reused, but each call passes its own container, which show
            // rebinds to.
            mBanner.show(BusinessId, code, expressContainer, w, h, callback);
        } else {
            LogUtil.e(TAG, "not init succ");
            callback.onError(new ErrorInfo(ErrorCode.PLUGIN_INIT_FAIL).toString());
        }
    }

    /**
     * 显示插屏广告
     */
    public void showInteraction(String BusinessId, String code, int w, int h, final InterstitialAdListener callback) {
        LogUtil.i(TAG, "showInteraction: " + code);
        if (mInitSuccess && TTAdSdk.isInitSuccess()) {
            if (!AccountMgr.getInstance().isLoginSub()) {
                LogUtil.e(TAG, "not login");
                callback.onError(new ErrorInfo(ErrorCode.UN_LOGIN).toString());
                return;
            }

            if (mInterstitial == null) {
                mInterstitial = new Interstitial(mActivity);
            }
            mInterstitial.show(BusinessId, code, w, h, callback);
        } else {
            LogUtil.e(TAG, "not init succ");
            callback.onError(new ErrorInfo(ErrorCode.PLUGIN_INIT_FAIL).toString());
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Banner and Interstitial are destroyed before being dropped; Vedio holds no ad between
        // calls, so it is only released and recreated by the next showVideo.
        super.onDestroy(activity);

        if (mBanner != null) {
            mBanner.onDestroy();
            mBanner = null;
        }

        if (mInterstitial != null) {
            mInterstitial.onDestroy();
            mInterstitial = null;
        }

        mVedio = null;
    }
}
