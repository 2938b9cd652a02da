/*
 * Loads a WindMill banner into a FrameLayout supplied by the caller. Its load, show, click and
 * close events go to a BannerAdListener, each tagged with a JSON string naming the placement,
 * business id and component. Every show first unhooks the detach listener from the previous
 * container and destroys the previous banner view, so one instance drives at most one banner. The
 * view joins the container only after loading succeeds and it reports ready. A container detach or
 * a user close destroys it.
 */
package com.gallerel.plugin.tobid;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.gallerel.common.ErrorCode;
import com.gallerel.core.AccountMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.util.LogUtil;
import com.windmill.sdk.WindMillError;
import com.windmill.sdk.banner.WMBannerAdListener;
import com.windmill.sdk.banner.WMBannerAdRequest;
import com.windmill.sdk.banner.WMBannerView;
import com.windmill.sdk.models.AdInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    private String TAG = "PluginAdTobidBanner";
    private Activity activity;
    /**
     * Current banner view. It is null before the first show and after onDestroy, which is why
     * onAdLoadSuccess checks it before adding it to the container.
     */
    private WMBannerView mBannerView;
    /**
     * Payload handed to every listener callback. The callbacks read this field when they fire, so
     * they carry whatever the most recent show stored.
     */
    private String adInfos;
    private String codeId;
    private FrameLayout mExpressContainer;
    /**
     * Kept so the next show can remove it from the old container. Without that, a reused container
     * would collect one more listener per call.
     */
    private View.OnAttachStateChangeListener mAttachListener;

    public Banner(Activity activity) {
        this.activity = activity;
    }

    public void show(String BusinessId, String code, FrameLayout expressContainer, int w, int h, final BannerAdListener callback) {
        LogUtil.i(TAG, "show: " + code);
        codeId = code;
        if (mExpressContainer != null && mAttachListener != null) {
            mExpressContainer.removeOnAttachStateChangeListener(mAttachListener);
        }
        mExpressContainer = expressContainer;
        onDestroy();
        mAttachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LogUtil.i(TAG, "onViewDetachedFromWindow ");
                // Only the banner view is destroyed here. The container and this listener stay as
                // they are until the next show replaces them.
                onDestroy();
            }
        };
        expressContainer.addOnAttachStateChangeListener(mAttachListener);

        // Builds the payload, for example
        // {"placementId":"p1","businessId":"b1","component":"tobidpartner"}. The keys are
        // literals, and a null argument simply leaves its key out.
        JSONObject ad = new JSONObject();
        try {
            ad.put("placementId", codeId);
            ad.put("businessId", BusinessId);
            ad.put("component", "tobidpartner");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adInfos = ad.toString();

        // Empties the container now, so the old ad's content is gone while the new one loads.
        mExpressContainer.removeAllViews();
        mBannerView = new WMBannerView(activity);
        mBannerView.setAdListener(new WMBannerAdListener() {

            @Override
            public void onAdLoadSuccess(String placementId) {
                LogUtil.i(TAG, "onADReceive");
                callback.onLoadSuccess(adInfos);

                // The view is attached only if it still exists and the SDK reports it ready.
                // Otherwise the listener hears onLoadSuccess and the container stays empty.
                if (null != mBannerView && mBannerView.isReady()) {
                    mExpressContainer.removeAllViews();
                    mExpressContainer.addView(mBannerView);
                }
            }

            @Override
            public void onAdLoadError(WindMillError windMillError, String placementId) {
                LogUtil.e(TAG, "onAdLoadError: " + windMillError.getMessage());
                mExpressContainer.removeAllViews();
                callback.onError(new ErrorInfo(ErrorCode.AD_ERROE.getCode(),
                        ErrorCode.AD_ERROE.getMsg(),
                        windMillError.getErrorCode() + "",
                        windMillError.getMessage(),
                        "tobidpartner").toString());
            }

            @Override
            public void onAdShown(AdInfo adInfo) {
                LogUtil.i(TAG, "onAdShown");
                callback.onAdShow(adInfos);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                LogUtil.i(TAG, "onAdClicked");
                callback.onAdClicked(adInfos);
            }

            /** 广告被用户主动关闭（点击关闭按钮） */
            @Override
            public void onAdClosed(AdInfo adInfo) {
                LogUtil.i(TAG, "onAdClosed");
                // The container is cleared and the view destroyed only when a container is set,
                // but the listener's onAdClosed is called either way.
                if (mExpressContainer != null) {
                    mExpressContainer.removeAllViews();
                    onDestroy();
                }
                callback.onAdClosed(adInfos);
            }

            // Auto-refresh results are only logged and are not forwarded to the listener.
            @Override
            public void onAdAutoRefreshed(AdInfo adInfo) {
                LogUtil.i(TAG, "onAdAutoRefreshed");
            }

            @Override
            public void onAdAutoRefreshFail(WindMillError windMillError, String placementId) {
                LogUtil.i(TAG, "onAdAutoRefreshFail");
            }

        });
        mBannerView.setAutoAnimation(true);

        Map<String, Object> options = new HashMap<>();
        // The sub-account id goes into the request twice: as the openId option and as the
        // request's second constructor argument.
        options.put("openId", AccountMgr.getInstance().getSubAccountId());
        mBannerView.loadAd(new WMBannerAdRequest(codeId, AccountMgr.getInstance().getSubAccountId(), options));
    }


    /**
     * Releases the banner view and clears the field, so calling it again does nothing. The
     * container, its children and the attach listener are left untouched.
     */
    public void onDestroy() {
        if (mBannerView != null) {
            LogUtil.i(TAG, "mBannerView onDestroy ");
            mBannerView.destroy();
            mBannerView = null;
        }
    }
}
