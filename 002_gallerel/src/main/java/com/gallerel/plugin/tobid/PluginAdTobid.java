/*
 * Connects the WindMill ad SDK to the BasePlugin lifecycle and hands each ad request to a helper
 * for its format. checkData stores the app id from the configuration, and initApplicationEX starts
 * the SDK with that id. initActivity records the activity and marks the plugin ready when an id is
 * present. Each show method checks readiness and sub-account login, reporting failures through the
 * listener. It then lazily creates one Banner, Interstitial or Vedio bound to the current activity
 * and delegates to it. onDestroy releases and clears all three helpers.
 */
package com.gallerel.plugin.tobid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.gallerel.common.DataCache;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.AccountMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.notifier.InterstitialAdListener;
import com.gallerel.notifier.RewardAdListener;
import com.gallerel.plugin.BasePlugin;
import com.gallerel.util.LogUtil;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillUserAgeStatus;

import org.json.JSONObject;

/**
 * ToBid (WindMill) 广告插件
 */
public class PluginAdTobid extends BasePlugin {

    /**
     * App id from the configuration. initSdk and initActivity both depend on checkData having set
     * it first; before that it is null.
     */
    private String mAppId;
    private Vedio mVedio;
    private Banner mBanner;
    private Interstitial mInterstitial;

    public PluginAdTobid(String modelType) {
        super(modelType);
    }

    @Override
    public void initApplicationEX(Application application) {
        initSdk(application);
    }

    /**
     * Any Throwable from the SDK is logged and swallowed, so a failed start does not propagate to
     * the caller and leaves mInitSuccess untouched.
     */
    private void initSdk(Context application) {
        try {
            LogUtil.i(TAG, "init WindMillAd");

            WindMillAd windMillAd = WindMillAd.sharedAds();

            windMillAd.setAdult(true);//是否是成人

            windMillAd.setPersonalizedAdvertisingOn(true);//是否开启个性化广告

            windMillAd.setIsAgeRestrictedUser(WindMillUserAgeStatus.WindAgeRestrictedStatusNO);//用户状态

            // SDK logging follows the app's own debug-log setting, while the three settings above
            // are fixed values.
            windMillAd.setDebugEnable(DataCache.getInstance().isDebugLog());//sdk日志开关

            windMillAd.startWithAppId(application, mAppId);

            LogUtil.i(TAG, "init WindMillAd end");
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    @Override
    public boolean checkData(Application application, JSONObject jsonObject) {
        // optString yields an empty string when the key is absent, so the emptiness check rejects
        // both a missing and an empty appId.
        mAppId = jsonObject.optString("appId");
        LogUtil.i(TAG, "checkData appid:" + mAppId);
        if (TextUtils.isEmpty(mAppId)) {
            return false;
        }
        return true;
    }

    /**
     * Ready only when initActivity found an app id and an activity is recorded.
     */
    private boolean isInitSuccess() {
        return mInitSuccess && mActivity != null;
    }

    @Override
    public void initActivity(Activity activity) {
        // The activity is recorded even without an app id, but only a non-empty id marks
        // initialisation as successful.
        mActivity = activity;
        if (TextUtils.isEmpty(mAppId)) {
            return;
        }
        mInitSuccess = true;
    }


    public void showVideo(String businessId, String codeId, String propertyName, int quantity,
                          final RewardAdListener callback) {
        LogUtil.i(TAG, "showVideo: " + codeId);
        // Readiness is checked before login, so an uninitialised plugin reports PLUGIN_INIT_FAIL
        // even when the user is also logged out.
        if (!isInitSuccess()) {
            callback.onError(new ErrorInfo(ErrorCode.PLUGIN_INIT_FAIL).toString());
            LogUtil.e(TAG, "not init succ");
            return;
        }
        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.e(TAG, "not login");
            callback.onError(new ErrorInfo(ErrorCode.UN_LOGIN).toString());
            return;
        }

        // The helper keeps the activity it was created with. A later initActivity does not reach
        // it until onDestroy clears the helper.
        if (mVedio == null) {
            mVedio = new Vedio(mActivity);
        }

        mVedio.show(businessId, codeId, propertyName, quantity, callback);
    }


    public void showBanner(String businessId, String codeId, FrameLayout expressContainer, int w, int h,
                           final BannerAdListener callback) {
        LogUtil.i(TAG, "showBanner: " + codeId);
        if (!isInitSuccess()) {
            LogUtil.e(TAG, "not init succ");
            callback.onError(new ErrorInfo(ErrorCode.PLUGIN_INIT_FAIL).toString());
            return;
        }
        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.e(TAG, "not login");
            callback.onError(new ErrorInfo(ErrorCode.UN_LOGIN).toString());
            return;
        }
        if (mBanner == null) {
            mBanner = new Banner(mActivity);
        }

        mBanner.show(businessId, codeId, expressContainer, w, h, callback);
    }

    public void showInteraction(String businessId, String codeId, int w, int h,
                                final InterstitialAdListener callback) {
        LogUtil.i(TAG, "showInteraction: " + codeId);
        if (!isInitSuccess()) {
            LogUtil.e(TAG, "not init succ");
            callback.onError(new ErrorInfo(ErrorCode.PLUGIN_INIT_FAIL).toString());
            return;
        }
        if (!AccountMgr.getInstance().isLoginSub()) {
            LogUtil.e(TAG, "not login");
            callback.onError(new ErrorInfo(ErrorCode.UN_LOGIN).toString());
            return;
        }
        if (mInterstitial == null) {
            mInterstitial = new Interstitial(mActivity);
        }

        mInterstitial.show(businessId, codeId, w, h, callback);
    }

    /**
     * Clearing the helpers makes the next show call create fresh ones with the then-current
     * activity.
     */
    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        if (mBanner != null) {
            mBanner.onDestroy();
            mBanner = null;
        }
        if (mInterstitial != null) {
            mInterstitial.onDestroy();
            mInterstitial = null;
        }
        if (mVedio != null) {
            mVedio.onDestroy();
            mVedio = null;
        }
    }

}
