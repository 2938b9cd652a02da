/*
 * Loads a WindMill interstitial ad for one placement and shows it as soon as loading succeeds. The
 * SDK's events go to an InterstitialAdListener with a JSON payload naming the placement, business
 * id and component. Each show destroys the previous ad object before creating a new one. The
 * nedShow flag lets a successful load trigger display at most once per show call.
 */
package com.gallerel.plugin.tobid;

import android.app.Activity;

import com.gallerel.common.ErrorCode;
import com.gallerel.core.AccountMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.InterstitialAdListener;
import com.gallerel.util.LogUtil;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.interstitial.WMInterstitialAd;
import com.windmill.sdk.interstitial.WMInterstitialAdListener;
import com.windmill.sdk.interstitial.WMInterstitialAdRequest;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial {
    private String TAG = "PluginAdTobidInterstitial";
    private Activity activity;

    public Interstitial(Activity activity) {
        this.activity = activity;
    }

    /**
     * Current ad object. It is null before the first show and after onDestroy.
     */
    private WMInterstitialAd interstitialAd;
    private String adInfos;
    /**
     * Set by show and cleared just before the ad is displayed, so a repeated load-success callback
     * does not display it a second time.
     */
    private boolean nedShow = false;
    private InterstitialAdListener callback;
    private String codeId;

    /**
     * Destroys the current ad and clears the field, so a second call does nothing.
     */
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public void show(String BusinessId, String code, int w, int h, final InterstitialAdListener cals) {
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

        adInfos = ad.toString();
        // Armed before loading starts so the success callback below displays the ad.
        nedShow = true;

        // Releases any ad from an earlier show so only one ad object is alive.
        onDestroy();

        Map<String, Object> options = new HashMap<>();
        options.put("openId", AccountMgr.getInstance().getSubAccountId());
        WMInterstitialAdRequest request = new WMInterstitialAdRequest(codeId, AccountMgr.getInstance().getSubAccountId(), options);

        interstitialAd = new WMInterstitialAd(activity, request);
        interstitialAd.setInterstitialAdListener(new WMInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                LogUtil.i(TAG, "onInterstitialAdLoadSuccess");
                cals.onLoadSuccess(adInfos);
                // All three conditions must hold: a display is still wanted, the ad has not been
                // destroyed, and the SDK reports it ready. Otherwise only onLoadSuccess is
                // reported.
                if (nedShow && interstitialAd != null && interstitialAd.isReady()) {
                    HashMap option = new HashMap<>();
                    nedShow = false;
                    interstitialAd.show(activity, option);
                }
            }

            @Override
            public void onInterstitialAdPlayStart(AdInfo adInfo) {
                LogUtil.i(TAG, "onInterstitialAdPlayStart");
                cals.onPlayStart(adInfos);
            }

            @Override
            public void onInterstitialAdPlayEnd(AdInfo adInfo) {
                LogUtil.i(TAG, "onInterstitialAdPlayEnd");
                cals.onPlayEnd(adInfos);
            }

            @Override
            public void onInterstitialAdClicked(AdInfo adInfo) {
                LogUtil.i(TAG, "onInterstitialAdClicked");
                cals.onClicked(adInfos);
            }

            // Closing only notifies the listener. The ad object stays until the next show or
            // onDestroy releases it.
            @Override
            public void onInterstitialAdClosed(AdInfo adInfo) {
                LogUtil.i(TAG, "onInterstitialAdClosed");
                cals.onClosed(adInfos);
            }

            @Override
            public void onInterstitialAdLoadError(WindMillError error, String placementId) {
                LogUtil.e(TAG, "onInterstitialAdLoadError: " + error.getMessage());
                // Load errors and play errors both reach onError with the same AD_ERROE code and
                // message. The SDK's own code and message, carried in the ErrorInfo, are what tell
                // them apart.
                cals.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                        ErrorCode.AD_ERROE.getMsg(),
                        error.getErrorCode() + "",
                        error.getMessage(),
                        "tobidpartner").toString());
            }

            @Override
            public void onInterstitialAdPlayError(WindMillError error, String placementId) {
                LogUtil.e(TAG, "onInterstitialAdPlayError: " + error.getMessage());
                cals.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                        ErrorCode.AD_ERROE.getMsg(),
                        error.getErrorCode() + "",
                        error.getMessage(),
                        "tobidpartner").toString());
            }
        });
        // The load result arrives through the listener, which is why the listener is set before
        // this call.
        interstitialAd.loadAd();
    }
}
