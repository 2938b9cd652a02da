/*
 * Loads a rewarded video ad and shows it as soon as its video is cached. It forwards load, show,
 * reward, click, completion, close and error events to a RewardAdListener. Every event carries the
 * JSON info built for the show() call that produced the ad. rewardName and rewardCount arrive with
 * the request but are not read in this file.
 */
package com.gallerel.plugin.adnet;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.RewardAdListener;
import com.gallerel.util.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each show() builds a new RewardVideoAD and replaces the field. Callbacks act on the ad and
 * info of the show() call that registered them.
 */
public class Vedio {

    private RewardVideoAD mRewardVideoAD;
    private String TAG = "PluginAdYLHVedio";
    private String codeId;
    private String adInfo;
    private Activity activity;

    public Vedio(Activity activity) {
        this.activity = activity;
    }

    public void show(String BusinessId, String code, String rewardName, int rewardCount, final RewardAdListener cals) {
        LogUtil.i(TAG, "show: " + code);
        this.codeId = code;
        // 拼接详细广告信息
        JSONObject ad = new JSONObject();
        try {
            ad.put("placementId", codeId);
            ad.put("businessId", BusinessId);
            ad.put("component", "adnetpartner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callbacks use the info captured here for this call.
        adInfo = ad.toString();
        // Captured in final locals, so each listener keeps its own call's info even after a later
        // show() overwrites adInfo.
        final String info = adInfo;
        // A one-element array lets the anonymous listener reach the ad object, which does not
        // exist yet while the listener is passed to its own constructor; it is filled in right
        // after construction.
        final RewardVideoAD[] current = new RewardVideoAD[1];

        mRewardVideoAD = new RewardVideoAD(activity, codeId,
                new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        LogUtil.i(TAG, "onADLoad");
                        cals.onLoadSuccess(info);
                    }

                    /**
                     * 视频素材缓存成功，可在此回调后进行广告展示
                     */
                    @Override
                    public void onVideoCached() {
                        LogUtil.i(TAG, "onVideoCached");
                        // Only an ad that is still valid and not yet shown is displayed;
                        // otherwise, for instance for an ad already shown, the caller gets
                        // AD_VEDIO_UNVALID.
                        if (null != current[0] && !current[0].hasShown() && current[0].isValid()) {
                            current[0].showAD();
                        } else {
                            LogUtil.i(TAG, "onVideoCached,vedio is not Valid or hasShown");
                            cals.onError(new ErrorInfo(ErrorCode.AD_VEDIO_UNVALID, "", "", "adnetpartner").toString());
                        }
                    }

                    @Override
                    public void onADShow() {
                        LogUtil.i(TAG, "onADShow");
                        cals.onPlayStart(info);
                    }

                    @Override
                    public void onADExpose() {
                        LogUtil.i(TAG, "onADExpose");
                    }

                    @Override
                    public void onReward(Map<String, Object> map) {
                        LogUtil.i(TAG, "onReward");
                        // The reward map from the SDK is not passed on; the caller receives only
                        // the info string.
                        cals.onRewarded(info);
                    }

                    @Override
                    public void onADClick() {
                        LogUtil.i(TAG, "onADClick");
                        cals.onClicked(info);
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.i(TAG, "onVideoComplete");
                        cals.onPlayEnd(info);
                    }

                    @Override
                    public void onADClose() {
                        LogUtil.i(TAG, "onADClose");
                        cals.onClosed(info);
                    }

                    @Override
                    public void onError(AdError adError) {
                        LogUtil.i(TAG, "onError");
                        // Load and playback errors both arrive here and are reported with the
                        // SDK's code (as text) and its message.
                        cals.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                                ErrorCode.AD_ERROE.getMsg(),
                                (adError.getErrorCode() + ""),
                                adError.getErrorMsg(), "adnetpartner").toString());
                    }
                });
        // Set before loadAD so that onVideoCached finds the ad object when caching completes.
        current[0] = mRewardVideoAD;
        mRewardVideoAD.loadAD();
    }
}
