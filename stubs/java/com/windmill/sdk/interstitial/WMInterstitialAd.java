// Stand-in for the ToBid (WindMill) ad SDK's interstitial: load answers loaded, show plays it out (start, end, close).
package com.windmill.sdk.interstitial;

import android.app.Activity;

import com.gallerel.stub.StubSdk;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMInterstitialAd {

    private final String placementId;
    private WMInterstitialAdListener listener;
    private boolean ready;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.placementId = request.placementId;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        StubSdk.post(() -> {
            if (listener == null) {
                return;
            }
            WindMillError error = WindMillAd.checkLoad(placementId);
            if (error != null) {
                listener.onInterstitialAdLoadError(error, placementId);
                return;
            }
            ready = true;
            listener.onInterstitialAdLoadSuccess(placementId);
        });
    }

    public void show(Activity activity, HashMap<String, Object> options) {
        final WMInterstitialAdListener l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            StubSdk.post(() -> l.onInterstitialAdPlayError(new WindMillError(600300, "ad not ready"), placementId));
            return;
        }
        ready = false;
        final AdInfo info = new AdInfo();
        // This stub ignores activity and options and fires start, end and close in one posted
        // task, while the ToBid SDK shows the ad and waits for the user.
        StubSdk.post(() -> {
            l.onInterstitialAdPlayStart(info);
            l.onInterstitialAdPlayEnd(info);
            l.onInterstitialAdClosed(info);
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
