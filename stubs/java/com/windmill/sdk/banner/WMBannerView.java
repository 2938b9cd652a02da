// Stand-in for the ToBid (WindMill) ad SDK's banner view: a placeholder View; tap = click, × = close.
package com.windmill.sdk.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.gallerel.stub.StubSdk;
import com.windmill.sdk.WindMillAd;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.models.AdInfo;

public class WMBannerView extends FrameLayout {

    private WMBannerAdListener listener;
    private boolean ready;

    public WMBannerView(Activity activity) {
        super(activity);
    }

    public void setAdListener(WMBannerAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void setAutoAnimation(boolean animate) {
    }

    /**
     * Answers loaded (or the error), then shown once the code has placed the view.
     */
    public void loadAd(WMBannerAdRequest request) {
        final String placementId = request.placementId;
        // Unlike the ToBid SDK, this stub fetches no ad: the result rests only on
        // WindMillAd.checkLoad, a placeholder fills the view, and auto-refresh never happens.
        StubSdk.post(() -> {
            if (listener == null) {
                return;
            }
            WindMillError error = WindMillAd.checkLoad(placementId);
            if (error != null) {
                listener.onAdLoadError(error, placementId);
                return;
            }
            final AdInfo info = new AdInfo();
            removeAllViews();
            StubSdk.fillBanner(this, () -> {
                if (listener != null) {
                    listener.onAdClicked(info);
                }
            }, () -> {
                if (listener != null) {
                    listener.onAdClosed(info);
                }
            });
            ready = true;
            listener.onAdLoadSuccess(placementId);
            StubSdk.post(() -> {
                if (listener != null && getParent() != null) {
                    listener.onAdShown(info);
                }
            });
        });
    }

    public void destroy() {
        listener = null;
        ready = false;
        removeAllViews();
    }
}
