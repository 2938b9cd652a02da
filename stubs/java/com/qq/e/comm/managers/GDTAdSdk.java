// Stand-in for the GDT ad SDK entry point: initWithoutStart keeps the app id, start answers through its listener.
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

import com.gallerel.stub.StubSdk;
import com.qq.e.comm.util.AdError;

public class GDTAdSdk {

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    private static String sAppId;
    private static volatile boolean sStarted;

    public static void initWithoutStart(Context context, String appId) {
        sAppId = appId;
    }

    public static void start(final OnStartListener listener) {
        StubSdk.post(() -> {
            if (TextUtils.isEmpty(sAppId)) {
                listener.onStartFailed(new IllegalStateException("GDTAdSdk not initialised with an app id"));
                return;
            }
            sStarted = true;
            listener.onStartSuccess();
        });
    }

    /**
     * The error a load answers with, or null when the SDK is started and the placement is set.
     */
    public static AdError checkLoad(String posId) {
        if (!sStarted) {
            return new AdError(2003, "GDTAdSdk not started");
        }
        if (TextUtils.isEmpty(posId)) {
            return new AdError(4001, "placement id is empty");
        }
        return null;
    }
}
