// Stand-in for the GDT ad SDK's interstitial: load answers received/cached/rendered, show plays it out and closes.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.gallerel.stub.StubSdk;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

    private final String posId;
    private UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean loaded;
    private boolean shown;
    private boolean closed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * This stub ignores the option, which the GDT SDK applies to the video it plays.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void loadAD() {
        StubSdk.post(() -> {
            if (listener == null) {
                return;
            }
            AdError error = GDTAdSdk.checkLoad(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            loaded = true;
            listener.onADReceive();
            listener.onVideoCached();
            listener.onRenderSuccess();
        });
    }

    public boolean isValid() {
        return loaded && !shown && listener != null;
    }

    public void show() {
        if (!isValid()) {
            return;
        }
        shown = true;
        // Unlike the GDT SDK, which waits for the user, this stub plays the ad out and closes it
        // itself in one posted task.
        StubSdk.post(() -> {
            if (listener == null) {
                return;
            }
            listener.onADOpened();
            listener.onADExposure();
            if (mediaListener != null) {
                mediaListener.onVideoStart();
                mediaListener.onVideoComplete();
            }
            close();
        });
    }

    /**
     * Closes a shown ad once; closing an ad that is not showing does nothing.
     */
    public void close() {
        if (shown && !closed && listener != null) {
            closed = true;
            listener.onADClosed();
        }
    }

    public void destroy() {
        listener = null;
        mediaListener = null;
    }
}
