// Stand-in for the Pangle ad SDK's express (banner) ad: render makes a placeholder View; tap = click, × = dislike.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerel.stub.StubSdk;

public class TTNativeExpressAd {

    /** Interaction type of a landing-page ad; the stand-in never offers a download (4). */
    private static final int INTERACTION_LANDING_PAGE = 3;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private FrameLayout view;

    TTNativeExpressAd(Context context, AdSlot adSlot) {
        this.context = context;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    /**
     * The listener is dropped, so no download progress is ever reported, unlike the SDK, which
     * reports it for download-type ads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public int getInteractionType() {
        return INTERACTION_LANDING_PAGE;
    }

    /**
     * Builds the ad view and reports render success, then the show once the code has placed it.
     */
    public void render() {
        StubSdk.post(() -> {
            if (listener == null) {
                return;
            }
            view = new FrameLayout(context);
            StubSdk.fillBanner(view, () -> {
                if (listener != null) {
                    listener.onAdClicked(view, INTERACTION_LANDING_PAGE);
                }
            }, () -> {
                if (dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "close", false);
                }
            });
            // Fixed values -1 and -2 are passed as the size, whereas the SDK reports the rendered
            // ad's width and height.
            listener.onRenderSuccess(view, -1, -2);
            StubSdk.post(() -> {
                if (listener != null && view != null && view.getParent() != null) {
                    listener.onAdShow(view, INTERACTION_LANDING_PAGE);
                }
            });
        });
    }

    public void destroy() {
        listener = null;
        dislikeCallback = null;
        view = null;
    }
}
