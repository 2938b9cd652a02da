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
 * Each show() builds a new RewardVideoAD and replaces the field. Callbacks read mRewardVideoAD
 * when they fire, so they act on the newest ad.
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
        // Callbacks read this field when they fire, not when they are registered.
        adInfo = ad.toString();

        mRewardVideoAD = new RewardVideoAD(activity, codeId,
                new RewardVideoADListener() {
                    @Override
                    public void onADLoad() {
                        LogUtil.i(TAG, "onADLoad");
                        // Load success is reported before the video is cached. Playback begins
                        // later, in onVideoCached.
                        cals.onLoadSuccess(adInfo);
                    }

                    /**
                     * 视频素材缓存成功，可在此回调后进行广告展示
                     */
                    @Override
                    public void onVideoCached() {
                        LogUtil.i(TAG, "onVideoCached");
                        // Shows the ad automatically once the video is cached. The hasShown check
                        // keeps a repeated cache callback from showing it twice. Otherwise the
                        // caller gets onLoadSuccess followed by onError.
                        if (null != mRewardVideoAD && !mRewardVideoAD.hasShown() && mRewardVideoAD.isValid()) {
                            mRewardVideoAD.showAD();
                        } else {
                            LogUtil.i(TAG, "onVideoCached,vedio is not Valid or hasShown");
                            cals.onError(new ErrorInfo(ErrorCode.AD_VEDIO_UNVALID, "", "", "adnetpartner").toString());
                        }
                    }

                    @Override
                    public void onADShow() {
                        LogUtil.i(TAG, "onADShow");
                        cals.onPlayStart(adInfo);
                    }

                    @Override
                    public void onADExpose() {
                        LogUtil.i(TAG, "onADExpose");
                    }

                    @Override
                    public void onReward(Map<String, Object> map) {
                        LogUtil.i(TAG, "onReward");
                        // Only adInfo is reported; the contents of the reward map are not passed
                        // on.
                        cals.onRewarded(adInfo);
                    }

                    @Override
                    public void onADClick() {
                        LogUtil.i(TAG, "onADClick");
                        cals.onClicked(adInfo);
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtil.i(TAG, "onVideoComplete");
                        // Fires only when playback reaches the end naturally.
                        cals.onPlayEnd(adInfo);
                    }

                    @Override
                    public void onADClose() {
                        LogUtil.i(TAG, "onADClose");
                        cals.onClosed(adInfo);
                    }

                    @Override
                    public void onError(AdError adError) {
                        LogUtil.i(TAG, "onError");
                        cals.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                                ErrorCode.AD_ERROE.getMsg(),
                                (adError.getErrorCode() + ""),
                                adError.getErrorMsg(), "adnetpartner").toString());
                    }
                });
        // Starts loading; every outcome arrives through the listener above.
        mRewardVideoAD.loadAD();
    }
}
