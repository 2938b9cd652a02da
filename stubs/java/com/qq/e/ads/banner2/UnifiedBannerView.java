// Stand-in for the GDT ad SDK's banner view: a placeholder View; tap = click, × = close.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.gallerel.stub.StubSdk;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Answers received (or no ad), then the exposure once the view is placed.
     */
    public void loadAD() {
        // Unlike the GDT SDK, this stub requests no ad over the network: the result rests only on
        // GDTAdSdk.checkLoad, and a placeholder fills the view.
        StubSdk.post(() -> {
            if (listener == null) {
                return;
            }
            AdError error = GDTAdSdk.checkLoad(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            removeAllViews();
            StubSdk.fillBanner(this, () -> {
                if (listener != null) {
                    listener.onADClicked();
                }
            }, () -> {
                if (listener != null) {
                    listener.onADClosed();
                }
            });
            listener.onADReceive();
            StubSdk.post(() -> {
                if (listener != null && getParent() != null) {
                    listener.onADExposure();
                }
            });
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
