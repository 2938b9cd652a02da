// Stand-in for the Pangle ad SDK's TTAdNative: answers each load through the given listener, no network.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import com.gallerel.stub.StubSdk;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Every load succeeds with adSlot.adCount ads (at least one) once TTAdSdk was started and a
     * code id is set, and the slot's size and type are ignored; the SDK fetches ads from its
     * servers and can answer with an error such as no fill.
     */
    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        StubSdk.post(() -> {
            String error = checkSlot(adSlot);
            if (error != null) {
                listener.onError(40006, error);
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, adSlot.adCount); i++) {
                ads.add(new TTNativeExpressAd(context, adSlot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        StubSdk.post(() -> {
            String error = checkSlot(adSlot);
            if (error != null) {
                listener.onError(40006, error);
                return;
            }
            TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        StubSdk.post(() -> {
            String error = checkSlot(adSlot);
            if (error != null) {
                listener.onError(40006, error);
                return;
            }
            TTRewardVideoAd ad = new TTRewardVideoAd(adSlot);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        });
    }

    private static String checkSlot(AdSlot adSlot) {
        if (!TTAdSdk.isInitSuccess()) {
            return "TTAdSdk not started";
        }
        if (adSlot == null || TextUtils.isEmpty(adSlot.codeId)) {
            return "code id is empty";
        }
        return null;
    }
}
