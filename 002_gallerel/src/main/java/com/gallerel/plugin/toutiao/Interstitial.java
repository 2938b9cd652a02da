/*
 * Requests a full-screen video ad through TTAdSdk and plays it as soon as the SDK reports it
 * cached, forwarding load, play start, play end, close and error events to an
 * InterstitialAdListener. show stores the callback and adInfo in fields, then hands each request a
 * fresh inner AdLoadListener that both receives the load callbacks and acts as the ad's
 * interaction listener. Because callback and adInfo live on the outer object, a newer show call
 * changes what an older, still pending request reports through and with.
 */
package com.gallerel.plugin.toutiao;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.InterstitialAdListener;
import com.gallerel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial {

    private String TAG = "PluginAdTouTiaoInterstitial";
    private Activity activity;
    private AdLoadListener mAdLoadListener;
    private InterstitialAdListener callback;
    private String codeId;
    private TTNativeExpressAd mTTAd;
    private String adInfo;

    public Interstitial(Activity activity) {
        this.activity = activity;
    }

    public void onDestroy() {
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
    }

    /**
     * 显示插屏
     */
    public void show(String BusinessId, String code, final int w, final int h, final InterstitialAdListener cals) {
        LogUtil.i(TAG, "show: " + code);

        codeId = code;
        callback = cals;
        onDestroy();

        JSONObject ad = new JSONObject();
        try {
            ad.put("placementId", codeId);
            ad.put("businessId", BusinessId);
            ad.put("component", "toutiaopartner");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adInfo = ad.toString();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) // 广告位id
                .setSupportDeepLink(true) // 是否支持DeepLink跳转
                .setAdCount(1) //请求1条广告
                .setExpressViewAcceptedSize(w, h)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        //调用广告请求接口
        LogUtil.i(TAG, "loadInteractionAd ");
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        // A new listener is made for each request, and its cached callback shows its own ad.
        mAdLoadListener = new AdLoadListener();
        mTTAdNative.loadFullScreenVideoAd(adSlot, mAdLoadListener);
    }

    private class AdLoadListener implements TTAdNative.FullScreenVideoAdListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        /**
         * Holds the loaded ad from handleAd until showAd, which clears it so this listener never
         * shows the same ad twice.
         */
        private TTFullScreenVideoAd mAd;

        @Override
        public void onError(int code, String msg) {
            LogUtil.e(TAG, "onError:" + code + " " + msg);
            callback.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(), ErrorCode.AD_ERROE.getMsg(), ""+code, msg, "toutiaopartner").toString());
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            LogUtil.i(TAG, "onFullScreenVideoAdLoad ");
            // Load success attaches this listener and reports success but does not show; playback
            // starts only from the cached callback.
            handleAd(ad);
            callback.onLoadSuccess(adInfo);
        }

        /**
         * The parameterless variant does nothing; showing relies on the variant that receives the
         * ad.
         */
        @Override
        public void onFullScreenVideoCached() {
        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            LogUtil.i(TAG, "onFullScreenVideoCached ");
            // If the load callback already stored an ad, handleAd returns early and that stored ad
            // is the one shown, with scene name gameScene under CUSTOMIZE_SCENES.
            handleAd(ad);
            showAd(TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "gameScene");
        }

        public void handleAd(TTFullScreenVideoAd ad) {
            // The first ad wins: any ad passed in while one is held is ignored.
            if (mAd != null) {
                return;
            }
            mAd = ad;
            mAd.setFullScreenVideoAdInteractionListener(this);
        }

        public void showAd(TTAdConstant.RitScenes ritScenes, String code) {
            if (mAd == null) {
                LogUtil.i(TAG, "广告还未加载 ");
                return;
            }
            // Clearing after the show call means a second showAd for this listener only logs that
            // the ad has not loaded.
            mAd.showFullScreenVideoAd(activity, ritScenes, code);
            mAd = null;
        }

        @Override
        public void onAdShow() {
            LogUtil.i(TAG, "onAdShow ");
            callback.onPlayStart(adInfo);
        }

        @Override
        public void onAdVideoBarClick() {
            LogUtil.i(TAG, "onAdVideoBarClick ");
        }

        @Override
        public void onAdClose() {
            LogUtil.i(TAG, "onAdClose ");
            callback.onClosed(adInfo);
        }

        @Override
        public void onVideoComplete() {
            LogUtil.i(TAG, "onVideoComplete ");
            callback.onPlayEnd(adInfo);
        }

        @Override
        public void onSkippedVideo() {
            // Skipping is only logged and is not forwarded to the callback.
            LogUtil.i(TAG, "onSkippedVideo ");
        }
    }
}
