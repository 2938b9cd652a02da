/*
 * Loads a reward video through TTAdSdk and plays it once the SDK reports it cached, turning its
 * events into RewardAdListener calls that carry a JSON adInfo string. show builds the request from
 * the reward name and amount, the sub-account id as user id and an orientation from ChannelMgr
 * (true gives 2, false gives 1), then gives the SDK a new static AdLoadListener. Each listener
 * carries its own activity, callback and adInfo, so separate requests do not share reporting
 * state. Load success only reports onLoadSuccess; the cached callback attaches the interaction
 * listener and starts playback.
 */
package com.gallerel.plugin.toutiao;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.AccountMgr;
import com.gallerel.core.ChannelMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.RewardAdListener;
import com.gallerel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Vedio {

    private String TAG = "PluginAdTouTiaoVedio";
    private Activity activity;
    /**
     * Replaced on every show; each request gets a new TTAdNative built from the application
     * context, while playback later uses the Activity.
     */
    private TTAdNative mTTAdNative;
    private String codeId;

    public Vedio(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示激励视频
     */
    public void show(final String BusinessId, final String code, String rewardName, int rewardCount, final RewardAdListener cals) {
        LogUtil.i(TAG, "show: " + code);
        this.codeId = code;

        JSONObject ad = new JSONObject();
        try {
            ad.put("placementId", codeId);
            ad.put("businessId", BusinessId);
            ad.put("component", "toutiaopartner");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TTAdManager ttAdManager = TTAdSdk.getAdManager();
        //创建AdNative
        mTTAdNative = ttAdManager.createAdNative(activity.getApplicationContext());

        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.LOAD)
                .setRewardName(rewardName) //奖励的名称
                .setRewardAmount(rewardCount)  //奖励的数量
                .setUserID(AccountMgr.getInstance().getSubAccountId())//用户id
                .setOrientation(ChannelMgr.getInstance().getOrientation() ? 2 : 1) //期望视频的播放方向
                .build();

        //请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new AdLoadListener(activity, cals, ad.toString()));
    }

    /**
     * Static, so it keeps no reference to the outer Vedio; everything it needs arrives through the
     * constructor.
     */
    private static class AdLoadListener implements TTAdNative.RewardVideoAdListener {
        private String TAG = "PluginAdTouTiaoVedio";
        private final Activity mActivity;
        /**
         * Non-null only while handleAd runs; it is cleared right after playback is requested.
         */
        private TTRewardVideoAd mAd;
        private RewardAdListener callback;
        private String adInfo;

        public AdLoadListener(Activity activity, RewardAdListener cals, String adInfo) {
            mActivity = activity;
            this.callback = cals;
            this.adInfo = adInfo;
        }

        private void handleAd(TTRewardVideoAd ad) {
            // For a null ad, or while another ad is held, handleAd returns without playing
            // anything and without any callback.
            if (mAd != null) {
                return;
            }
            if (ad == null) {
                return;
            }
            mAd = ad;

            // The interaction listener is attached before playback is requested, so events from
            // this playback reach the callback.
            ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                @Override
                public void onAdShow() {
                    LogUtil.i(TAG, "onAdShow succ");
                    callback.onPlayStart(adInfo);
                }

                @Override
                public void onAdVideoBarClick() {
                    LogUtil.i(TAG, "onAdVideoBarClick");
                    callback.onClicked(adInfo);
                }

                @Override
                public void onAdClose() {
                    LogUtil.i(TAG, "onAdClose");
                    callback.onClosed(adInfo);
                }

                @Override
                public void onVideoComplete() {
                    LogUtil.i(TAG, "onVideoComplete");
                    callback.onPlayEnd(adInfo);
                }

                @Override
                public void onVideoError() {
                    LogUtil.i(TAG, "onVideoError");
                    // Playback errors carry no SDK code, so the fixed code "-1" and message
                    // "onVideoError" fill those ErrorInfo fields.
                    callback.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(), ErrorCode.AD_ERROE.getMsg(), "-1", "onVideoError", "toutiaopartner").toString());
                }

                // Rewards are reported only from onRewardArrived; this callback does nothing.
                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    LogUtil.i(TAG, "Callback --> rewardVideoAd has onRewardArrived " + "\n奖励是否有效：" + isRewardValid + "\n奖励类型：" + rewardType);
                    // Only a valid reward reaches onRewarded; an invalid one is logged with its
                    // type and dropped, with no error sent to the caller.
                    if (isRewardValid) {
                        callback.onRewarded(adInfo);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    LogUtil.i(TAG, "onSkippedVideo");
                }
            });
            // Playback uses the Activity given at construction.
            mAd.showRewardVideoAd(mActivity);
            mAd = null;
        }

        @Override
        public void onError(int code, String message) {
            LogUtil.e(TAG, "onError:" + code + " " + message);
            callback.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(), ErrorCode.AD_ERROE.getMsg(), ""+code, message, "toutiaopartner").toString());
        }

        /**
         * The parameterless variant only logs; playback starts from the variant that receives the
         * ad.
         */
        @Override
        public void onRewardVideoCached() {
            LogUtil.i(TAG, "onRewardVideoCached succ");
        }

        @Override
        public void onRewardVideoCached(TTRewardVideoAd ad) { //缓存成功的回调
            LogUtil.i(TAG, "onRewardVideoCached succ");
            handleAd(ad);
        }

        /**
         * Reports success but does not play; if the cached callback never arrives, nothing is
         * shown after onLoadSuccess.
         */
        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) { //广告加载成功的回调
            LogUtil.i(TAG, "onRewardVideoAdLoad succ");
            callback.onLoadSuccess(adInfo);
        }
    }
}
