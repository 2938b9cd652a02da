// Stand-in for the GDT ad SDK's reward video: load answers loaded/cached, showAD plays it out (show, reward, close).
package com.qq.e.ads.rewardvideo;

import android.app.Activity;

import com.gallerel.stub.StubSdk;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {

    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StubSdk.post(() -> {
            AdError error = GDTAdSdk.checkLoad(posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public boolean isValid() {
        return loaded && !shown;
    }

    public void showAD() {
        if (!isValid()) {
            StubSdk.post(() -> listener.onError(new AdError(5002, "ad not loaded or already shown")));
            return;
        }
        shown = true;
        // Unlike the GDT SDK, where reward and close follow the user's viewing, this stub fires
        // the whole sequence at once with no user action.
        StubSdk.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            Map<String, Object> reward = new HashMap<>();
            reward.put("transId", posId + "-" + System.currentTimeMillis());
            listener.onReward(reward);
            listener.onADClose();
        });
    }
}
