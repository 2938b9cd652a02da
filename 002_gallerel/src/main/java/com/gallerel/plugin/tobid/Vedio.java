/*
 * Loads a WindMill rewarded video for one placement and plays it as soon as loading succeeds. The
 * SDK's events, including the reward, go to a RewardAdListener with a JSON payload naming the
 * placement, business id and component. Each show destroys the previous ad object before creating
 * the new one, so at most one is held. No flag limits display: every load-success callback with a
 * ready ad calls show.
 */
package com.gallerel.plugin.tobid;

import android.app.Activity;

import com.gallerel.common.ErrorCode;
import com.gallerel.core.AccountMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.RewardAdListener;
import com.gallerel.util.LogUtil;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;
import com.windmill.sdk.reward.WMRewardAd;
import com.windmill.sdk.reward.WMRewardAdListener;
import com.windmill.sdk.reward.WMRewardAdRequest;
import com.windmill.sdk.reward.WMRewardInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Vedio {
    private String TAG = "PluginAdTobidVedio";
    private Activity activity;

    public Vedio(Activity activity){
        this.activity = activity;
    }

    private String adInfos;
    private String codeId;
    /**
     * Current rewarded ad. It is null before the first show and after onDestroy.
     */
    private WMRewardAd windRewardedVideoAd;

    public void show(String BusinessId, String code, String mNickName, int quantity, final RewardAdListener cals) {
        LogUtil.i(TAG, "show: " + code);
        codeId = code;
        JSONObject ad = new JSONObject();
        try {
            ad.put("placementId", codeId);
            ad.put("businessId", BusinessId);
            ad.put("component", "tobidpartner");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Example payload for code "p1" and business id "b1":
        // {"placementId":"p1","businessId":"b1","component":"tobidpartner"}.
        adInfos = ad.toString();

        Map<String, Object> options = new HashMap<>();
        options.put("openId", AccountMgr.getInstance().getSubAccountId());
        WMRewardAdRequest request = new WMRewardAdRequest(codeId, AccountMgr.getInstance().getSubAccountId(), options);
        // Releases the ad from any earlier show before the field is replaced by the new one.
        onDestroy();
        windRewardedVideoAd = new WMRewardAd(activity, request);
        windRewardedVideoAd.setRewardedAdListener(new WMRewardAdListener() {
            @Override
            public void onVideoAdLoadSuccess(String s) {
                LogUtil.i(TAG, "onVideoAdLoadSuccess");
                cals.onLoadSuccess(adInfos);
                // Display happens only if the ad was not destroyed meanwhile and the SDK reports
                // it ready. Otherwise the caller sees onLoadSuccess alone.
                if (windRewardedVideoAd != null && windRewardedVideoAd.isReady()) {
                    HashMap option = new HashMap<>();
                    windRewardedVideoAd.show(activity,option);
                }
            }

            @Override
            public void onVideoAdLoadError(WindMillError windMillError, String s) {
                LogUtil.e(TAG, "onVideoAdLoadError: "+windMillError.getMessage());
                // Load failures and play failures both go to onError with the same AD_ERROE code.
                // The SDK's code and message, carried in the ErrorInfo, distinguish them.
                cals.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                        ErrorCode.AD_ERROE.getMsg(),
                        windMillError.getErrorCode() + "",
                        windMillError.getMessage(),
                        "tobidpartner").toString());
            }

            @Override
            public void onVideoAdPlayStart(AdInfo adInfo) {
                LogUtil.i(TAG, "onVideoAdPlayStart");
                cals.onPlayStart(adInfos);
            }

            @Override
            public void onVideoAdPlayError(WindMillError windMillError, String s) {
                LogUtil.e(TAG, "onVideoAdPlayError: "+windMillError.getMessage());
                cals.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                        ErrorCode.AD_ERROE.getMsg(),
                        windMillError.getErrorCode() + "",
                        windMillError.getMessage(),
                        "tobidpartner").toString());
            }

            @Override
            public void onVideoAdPlayEnd(AdInfo adInfo) {
                LogUtil.i(TAG, "onVideoAdPlayEnd");
                cals.onPlayEnd(adInfos);
            }

            @Override
            public void onVideoAdClicked(AdInfo adInfo) {
                LogUtil.i(TAG, "onVideoAdClicked");
                cals.onClicked(adInfos);
            }

            @Override
            public void onVideoAdClosed(AdInfo adInfo) {
                LogUtil.i(TAG, "onVideoAdClicked");
                cals.onClosed(adInfos);
            }

            // The WMRewardInfo is not passed on, so the listener receives only the payload string.
            @Override
            public void onVideoRewarded(AdInfo adInfo, WMRewardInfo wmRewardInfo) {
                LogUtil.i(TAG, "onVideoRewarded");
                cals.onRewarded(adInfos);
            }

        });
        // Results arrive through the listener set above, so it must be attached before this call.
        windRewardedVideoAd.loadAd();
    }


    /**
     * Destroys the current ad and clears the field, so a second call does nothing.
     */
    public void onDestroy() {
        if (windRewardedVideoAd != null) {
            windRewardedVideoAd.destroy();
            windRewardedVideoAd = null;
        }
    }
}
