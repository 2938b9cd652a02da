// Stand-in for the ToBid (WindMill) ad SDK entry point: startWithAppId enables loads; no network.
package com.windmill.sdk;

import android.content.Context;
import android.text.TextUtils;

public class WindMillAd {

    private static final WindMillAd sInstance = new WindMillAd();

    private volatile String appId;

    public static WindMillAd sharedAds() {
        return sInstance;
    }

    public void setAdult(boolean adult) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setIsAgeRestrictedUser(WindMillUserAgeStatus status) {
    }

    public void setDebugEnable(boolean enable) {
    }

    public void startWithAppId(Context context, String appId) {
        this.appId = appId;
    }

    /**
     * The error a load answers with, or null when the SDK is started and the placement is set.
     */
    public static WindMillError checkLoad(String placementId) {
        if (TextUtils.isEmpty(sInstance.appId)) {
            return new WindMillError(600100, "WindMillAd not started with an app id");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new WindMillError(600201, "placement id is empty");
        }
        return null;
    }
}
