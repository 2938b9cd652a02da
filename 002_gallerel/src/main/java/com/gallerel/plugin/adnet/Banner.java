/*
 * Shows one banner ad at a time inside a FrameLayout supplied by the caller, and passes the SDK's
 * banner events to a BannerAdListener. Each event is tagged with a JSON string holding the
 * placement, business id and component. show() first tears down any earlier banner view and detach
 * listener, then builds a new view, adds it to the container and starts its load. onDestroy() is
 * called from show(), from the container's detach listener and from the owning plugin, and it does
 * nothing once the view is null.
 */
package com.gallerel.plugin.adnet;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    private String TAG = "PluginAdYLHBanner";

    private Activity activity;
    private UnifiedBannerView mBannerView;
    private FrameLayout mExpressContainer;
    private View.OnAttachStateChangeListener mDetachListener;
    private String codeId;
    private String adInfo;

    public Banner(Activity activity) {
        this.activity = activity;
    }

    public void show(String BusinessId, String code, FrameLayout expressContainer, int w, int h, final BannerAdListener callback) {
        LogUtil.i(TAG, "show: " + code);
        this.codeId = code;
        // Unhooks the listener from the previous container, so a later detach of that container
        // can no longer destroy the banner about to be created for the new one.
        if (mExpressContainer != null && mDetachListener != null) {
            mExpressContainer.removeOnAttachStateChangeListener(mDetachListener);
        }
        mExpressContainer = expressContainer;

        // Releases any earlier banner view before the field is replaced; when there is none this
        // does nothing.
        onDestroy();
        // Each show() replaces the previous listener with one on the container. On detach, it destroys whichever
        // banner view is current at that moment.
        expressContainer.addOnAttachStateChangeListener(
                mDetachListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        LogUtil.i(TAG, "onViewDetachedFromWindow ");
                        onDestroy();
                    }
                }
        );

        // 拼接详细广告信息
        JSONObject ad = new JSONObject();
        // If put throws, the stack trace is printed and adInfo is built from whatever keys were
        // already added.
        try {
            ad.put("placementId", codeId);
            ad.put("businessId", BusinessId);
            ad.put("component", "adnetpartner");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adInfo = ad.toString();
        // Empties the container, including an old banner view destroyed above, so only the new
        // view is shown.
        mExpressContainer.removeAllViews();
        mBannerView = new UnifiedBannerView(activity, codeId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                LogUtil.i(TAG, "onADReceive");
                callback.onLoadSuccess(adInfo);
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.e(TAG, "onNoAD: " + adError.getErrorMsg());
                // On failure the container is emptied so no blank banner stays on screen, then an
                // ErrorInfo string is reported that carries the SDK's numeric code (as text) and
                // its message.
                mExpressContainer.removeAllViews();
                callback.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                        ErrorCode.AD_ERROE.getMsg(), (adError.getErrorCode() + ""),
                        adError.getErrorMsg(), "adnetpartner").toString());
            }

            @Override
            public void onADExposure() {
                LogUtil.i(TAG, "onADReceive");
                callback.onAdShow(adInfo);
            }

            @Override
            public void onADClosed() {
                LogUtil.i(TAG, "onADClosed");
                callback.onAdClosed(adInfo);
            }

            @Override
            public void onADClicked() {
                LogUtil.i(TAG, "onADClicked");
                callback.onAdClicked(adInfo);
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.i(TAG, "onADLeftApplication");
            }
        });
        // The view is attached before loadAD, so the ad renders into the container when it
        // arrives.
        expressContainer.addView(mBannerView);
        /* ******* 调用 loadAD 后即可展示到 banner 条中 ******* */
        mBannerView.loadAD();

    }

    /**
     * Destroys the current banner view and clears the field, so a second call in a row does
     * nothing.
     */
    public void onDestroy() {
        if (mBannerView != null) {
            LogUtil.i(TAG, "mBannerView onDestroy ");
            mBannerView.destroy();
            mBannerView = null;
        }
    }
}
