// Stand-in for the ToBid (WindMill) ad SDK's reward video: load answers loaded, show plays it out (start, end, reward, close).
package com.windmill.sdk.reward;

import android.app.Activity;

import com.gallerel.stub.StubSdk;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;

public class WMRewardAd {

    private final String placementId;
    private WMRewardAdListener listener;
    private boolean ready;

    public WMRewardAd(Activity activity, WMRewardAdRequest request) {
        this.placementId = request.placementId;
    }

    public void setRewardedAdListener(WMRewardAdListener listener) {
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
                listener.onVideoAdLoadError(error, placementId);
                return;
            }
            ready = true;
            listener.onVideoAdLoadSuccess(placementId);
        });
    }

    public void show(Activity activity, HashMap<String, Object> options) {
        final WMRewardAdListener l = listener;
        if (l == null) {
            return;
        }
        if (!ready) {
            StubSdk.post(() -> l.onVideoAdPlayError(new WindMillError(600300, "ad not ready"), placementId));
            return;
        }
        ready = false;
        final AdInfo info = new AdInfo();
        // This stub ignores activity and options and fires start, end, reward and close in one
        // posted task, while the ToBid SDK plays the video and waits for the user.
        StubSdk.post(() -> {
            l.onVideoAdPlayStart(info);
            l.onVideoAdPlayEnd(info);
            l.onVideoRewarded(info, new WMRewardInfo());
            l.onVideoAdClosed(info);
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
