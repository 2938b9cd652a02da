/*
 * Loads an interstitial ad and shows it as soon as rendering succeeds. This class is both the ad
 * listener and the video media listener, and it forwards SDK events to an InterstitialAdListener
 * along with a JSON info string. show() stores the callback and info in fields, drops any earlier
 * ad and starts a fresh load. The ad is displayed from onRenderSuccess, not from onADReceive.
 * Every listener method reads the callback and adInfo set by the most recent show().
 */
package com.gallerel.plugin.adnet;

import android.app.Activity;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.InterstitialAdListener;
import com.gallerel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Interstitial implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    private String TAG = "PluginAdYLHInterstitial";
    private UnifiedInterstitialAD iad;
    private String codeId;
    private String adInfo;
    private InterstitialAdListener callback;
    private Activity activity;

    public Interstitial(Activity activity) {
        this.activity = activity;
    }

    /**
     * Closes and then destroys the current ad and clears the field; does nothing when no ad
     * exists.
     */
    public void onDestroy() {
        if (null != iad) {
            iad.close();
            iad.destroy();
            iad = null;
        }
    }

    public void show(String BusinessId, String code, int w, int h, final InterstitialAdListener cals) {
        LogUtil.i(TAG, "show: " + code);
        codeId = code;
        // Kept in a field because the listener methods below have no other way to reach the
        // caller's listener.
        callback = cals;

        // 拼接详细广告信息
        JSONObject ad = new JSONObject();
        try {
            ad.put("placementId", codeId);
            ad.put("businessId", BusinessId);
            ad.put("component", "adnetpartner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adInfo = ad.toString();
        // Because onDestroy() leaves iad null, the check below always passes and each show()
        // builds and loads a new ad.
        onDestroy();
        if (iad == null) {
            // This object is registered here as the ad listener and next as the media listener, so
            // all SDK events reach methods of this class.
            iad = new UnifiedInterstitialAD(activity, codeId, this);
            iad.setMediaListener(this);
            iad.loadAD();
        }
    }


    public void onADReceive() {
        LogUtil.i(TAG, "插屏半屏广告加载完毕");
    }

    /**
     * 视频广告在视频素材缓存成功回调
     */
    public void onVideoCached() {
        LogUtil.i(TAG, "插屏半屏视频广告，视频素材下载完成");
    }

    public void onNoAD(AdError adError) {
        LogUtil.e(TAG, "广告加载或展示过程中出错" + adError.getErrorCode() + adError.getErrorMsg());
        // The SDK's numeric code is turned into a string, for example 5004 becomes "5004", and
        // placed beside its message in the ErrorInfo.
        String er = new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                ErrorCode.AD_ERROE.getMsg(),
                (adError.getErrorCode() + ""),
                adError.getErrorMsg(), "adnetpartner").toString();
        callback.onError(er);
    }

    public void onADOpened() {
        LogUtil.i(TAG, "插屏半屏广告展开时回调");
    }

    public void onADExposure() {
        LogUtil.i(TAG, "插屏半屏广告曝光时回调");
        // Exposure, not onADOpened, is what the caller receives as playback start.
        callback.onPlayStart(adInfo);
    }

    public void onADClicked() {
        LogUtil.i(TAG, "插屏半屏广告点击时回调");
        callback.onClicked(adInfo);
    }

    public void onADLeftApplication() {
        LogUtil.i(TAG, "插屏半屏广告点击离开应用时回调");
    }

    public void onADClosed() {
        LogUtil.i(TAG, "插屏半屏广告关闭时回调");
        callback.onClosed(adInfo);
    }

    public void onRenderSuccess() {
        LogUtil.i(TAG, "插屏半屏广告渲染成功时回调，此回调后才可以调用 show 方法");
        // Load success is reported before validity is checked, so the caller may get onLoadSuccess
        // followed by onError if the ad is no longer valid.
        callback.onLoadSuccess(adInfo);
        if (null != iad && iad.isValid()) {
            // When the ad is valid, a progress bar is enabled for video content and the ad is
            // shown right away.
            VideoOption build = new VideoOption.Builder().setNeedProgressBar(true).build();
            iad.setVideoOption(build);
            iad.show();
        } else {
            LogUtil.i(TAG, "onVideoCached,vedio is not Valid ");
            callback.onError(new ErrorInfo(ErrorCode.AD_VEDIO_UNVALID, "", "", "adnetpartner").toString());
        }
    }

    public void onRenderFail() {
        LogUtil.e(TAG, "插屏半屏广告渲染失败时回调 ");
        // Render failure has no SDK code or message, so both detail fields are empty strings.
        callback.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                ErrorCode.AD_ERROE.getMsg(), "", "", "adnetpartner").toString());
    }

    /**
     * 视频播放页 View 初始化完成
     */
    public void onVideoInit() {
        LogUtil.i(TAG, "视频播放 View 初始化完成");
    }

    /**
     * 视频开始加载
     */
    public void onVideoLoading() {
        LogUtil.i(TAG, "视频下载中");
    }

    /**
     * 视频播放器初始化完成，准备好可以播放了，videoDuration 是视频素材的时间长度，单位为 ms
     */
    public void onVideoReady(long l) {
        LogUtil.i(TAG, "视频播放器初始化完成，准备好可以播放了，videoDuration 是视频素材的时间长度，单位为 ms");
    }

    /**
     * 视频开始播放
     */
    public void onVideoStart() {
        LogUtil.i(TAG, "视频开始播放");
    }


    /**
     * 视频暂停
     */
    public void onVideoPause() {
        LogUtil.i(TAG, "视频暂停");
    }


    /**
     * 视频播放结束，自然播放到达最后一帧时都会触发
     */
    public void onVideoComplete() {
        LogUtil.i(TAG, "视频播放结束，自然播放到达最后一帧时都会触发");
    }


    /**
     * 视频播放时出现错误，error 对象包含了错误码和错误信息
     */
    public void onVideoError(AdError adError) {
        // Video playback errors are only logged; the caller's listener is not told.
        LogUtil.e(TAG, "视频播放时出现错误，error 对象包含了错误码和错误信息，错误码的详细内容可以参考右侧快捷导航中的「错误码」");
    }

    /**
     * 进入视频落地页
     */
    public void onVideoPageOpen() {
        LogUtil.i(TAG, "进入视频落地页");
    }

    /**
     * 退出视频落地页
     */
    public void onVideoPageClose() {
        LogUtil.i(TAG, "退出视频落地页");
    }

}
