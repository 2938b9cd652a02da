/*
 * Loads one template banner ad through TTAdSdk into a caller-supplied FrameLayout and forwards
 * load, show, click and error events to a BannerAdListener as JSON strings. show replaces any
 * earlier ad: it unhooks the old container, destroys the previous TTNativeExpressAd through
 * onDestroy, and hooks the new container so that detaching it from its window also destroys the
 * ad. The SDK then loads asynchronously; on load the ad gets interaction and dislike listeners and
 * is rendered, and its view enters the container only on onRenderSuccess. The load callbacks read
 * mExpressContainer and mTTAd from the fields, so a later show call redirects what an earlier,
 * still pending request does to the new container.
 */
package com.gallerel.plugin.toutiao;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.util.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {

    private String TAG = "PluginAdTouTiaoBanner";

    private Activity activity;
    /**
     * The ad this instance currently owns; set when a load arrives and cleared by onDestroy, so it
     * is null before the first load and after every destroy.
     */
    private TTNativeExpressAd mTTAd;
    private String codeId;

    private FrameLayout mExpressContainer;

    /**
     * Kept so it can be removed from the previous container when show is called again.
     */
    private View.OnAttachStateChangeListener mAttachListener;

    private String adInfo;

    public Banner(Activity activity) {
        this.activity = activity;
    }

    /**
     * 显示banner
     */
    public void show(String BusinessId, String code, FrameLayout expressContainer, int w, int h, final BannerAdListener callback) {
        LogUtil.i(TAG, "show: " + code);

        codeId = code;
        // Unhooking the old container first stops a later detach of that container from calling
        // onDestroy on the ad loaded for the new one.
        if (mExpressContainer != null && mAttachListener != null) {
            mExpressContainer.removeOnAttachStateChangeListener(mAttachListener);
        }
        mExpressContainer = expressContainer;
        // Releases the previous ad before the new request; it does nothing when mTTAd is null
        // because onDestroy checks for that.
        onDestroy();

        mAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LogUtil.i(TAG, "onViewDetachedFromWindow ");
                onDestroy();
            }
        };
        expressContainer.addOnAttachStateChangeListener(mAttachListener);

        JSONObject ad = new JSONObject();
        // With org.json, putting a null value removes the key, so a null code or BusinessId simply
        // leaves that key out of adInfo.
        try {
            ad.put("placementId", codeId);
            ad.put("businessId", BusinessId);
            ad.put("component", "toutiaopartner");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adInfo = ad.toString();

        // Empties the container at once so the old banner does not stay visible while the new one
        // loads.
        mExpressContainer.removeAllViews();

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求1条广告
                .setExpressViewAcceptedSize(w, h) //期望模板广告view的size
                .build();
        // A new TTAdNative is created from the Activity on every call, so each show issues its own
        // request.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //请求横幅广告
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtil.e(TAG, "onError :" + code + " msg : " + message);
                // The SDK code becomes a string in the third ErrorInfo field, for example 123
                // becomes "123", and the message goes in the fourth, tagged with component
                // toutiaopartner.
                mExpressContainer.removeAllViews();
                callback.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(), ErrorCode.AD_ERROE.getMsg(), ""+code, message, "toutiaopartner").toString());
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                LogUtil.i(TAG, "onNativeExpressAdLoad ");
                // A null or empty list returns silently, so the caller receives neither
                // onLoadSuccess nor onError for this request.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, matching the count of one requested in the AdSlot.
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtil.i(TAG, "onAdClicked ");
                        callback.onAdClicked(adInfo);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtil.i(TAG, "onAdShow ");
                        callback.onAdShow(adInfo);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtil.e(TAG, "onRenderFail " + msg + " " + code);
                        // A render failure is reported through the same ErrorInfo shape as a load
                        // error, but the container is not cleared here.
                        callback.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(), ErrorCode.AD_ERROE.getMsg(), ""+code, msg, "toutiaopartner").toString());
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        LogUtil.i(TAG, "onRenderSuccess ");
                        // Clearing before adding means repeated render-success callbacks replace
                        // the view instead of stacking views in the container.
                        mExpressContainer.removeAllViews();
                        mExpressContainer.addView(view);
                    }
                });
                //设置dislike弹窗
                mTTAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                        LogUtil.i(TAG, "setDislikeCallback onShow ");
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        LogUtil.i(TAG, "setDislikeCallback onSelected ");
                        // Choosing a dislike reason hides the banner by emptying the container;
                        // mTTAd is not destroyed and the callback is not told.
                        mExpressContainer.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.i(TAG, "setDislikeCallback onCancel ");
                    }
                });
                //渲染广告
                mTTAd.render();
                //下载类广告
                if (mTTAd.getInteractionType() == 4) {
                    // Only ads whose interaction type is 4 get this listener, and every one of its
                    // callbacks just logs, so download progress never reaches the caller.
                    mTTAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            LogUtil.i(TAG, "click download start ");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.i(TAG, " download onDownloadActive.. ");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.i(TAG, " download onDownloadPaused.. ");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            LogUtil.w(TAG, " download onDownloadFailed.. ");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            LogUtil.i(TAG, " download onDownloadFinished.. ");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            LogUtil.i(TAG, " download onInstalled.. ");
                        }
                    });
                }

                // Success is reported once render has been requested, whether or not rendering has
                // finished, so it means loaded rather than displayed.
                callback.onLoadSuccess(adInfo);
            }
        });
    }

    /**
     * Destroys and clears the current ad, so repeated calls from show, a container detach or the
     * plugin do nothing after the first; the container and its attach listener are left untouched.
     */
    public void onDestroy() {
        if (mTTAd != null) {
            LogUtil.i(TAG, "mTTAd onDestroy ");
            mTTAd.destroy();
            mTTAd = null;
        }
    }
}
