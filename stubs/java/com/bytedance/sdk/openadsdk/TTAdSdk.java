// Stand-in for the Pangle ad SDK entry point: init keeps the config, start answers through its callback.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import com.gallerel.stub.StubSdk;

public class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdConfig sConfig;
    private static volatile boolean sStarted;
    private static final TTAdManager sManager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        sConfig = config;
    }

    /**
     * Succeeds once init was given a non-empty app id; no network is used.
     */
    public static void start(final Callback callback) {
        StubSdk.post(() -> {
            if (sConfig == null || TextUtils.isEmpty(sConfig.appId)) {
                callback.fail(4000, "TTAdSdk not initialised with an app id");
                return;
            }
            sStarted = true;
            callback.success();
        });
    }

    public static boolean isInitSuccess() {
        return sStarted;
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
