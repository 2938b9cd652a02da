/*
 * Asks the merchant server for an ad placement for a business id and hands it to the ad plugin
 * named in the reply. initActivity first records which of three ad plugins PluginMgr supports, as
 * a comma-separated list. Each show method rejects an empty business id or an empty list, then
 * calls requestPlacementId with a Notifier. That Notifier parses the placement, checks that adType
 * matches the method's kind and forwards the call through PluginMgr.callFunction. Each failure
 * reaches the caller as callback.onError with an ErrorInfo string.
 */
package com.gallerel.core;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.gallerel.common.ArgumentsUtil;
import com.gallerel.common.ErrorCode;
import com.gallerel.common.UrlConsts;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.net.HttpHelper;
import com.gallerel.net.HttpNotifier;
import com.gallerel.net.VerficationNotifier;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.notifier.InterstitialAdListener;
import com.gallerel.notifier.Notifier;
import com.gallerel.notifier.RewardAdListener;
import com.gallerel.plugin.PluginMgr;
import com.gallerel.util.LogUtil;

import org.json.JSONObject;

/**
 * 广告管理
 */
public class AdvertMgr {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AdvertMgr instance = null;
    private static String TAG = AdvertMgr.class.getSimpleName();

    /**
     * Comma-separated names of supported plugins, sent with each placement request; stays empty
     * until initActivity runs.
     */
    private String advertiseIdentities="";

    /**
     * 获取单例对象
     *
     * @return
     */
    public static AdvertMgr getInstance() {
        if (instance == null) {
            synchronized (AdvertMgr.class) {
                if (instance == null) {
                    instance = new AdvertMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁对象
     */
    public static void destroy() {
        instance = null;
    }

    public void initActivity(Activity activity)
    {
        // Has to run before any show method, otherwise those report AD_COMPONENTS_EMPTY.
        addSupportAd();
    }

    private void addSupportAd()
    {
        StringBuilder ids = new StringBuilder();
        if(PluginMgr.getInstance().isSupport("toutiaopartner"))
        {
            ids.append("toutiaopartner");
            ids.append(",");
        }
        if(PluginMgr.getInstance().isSupport("adnetpartner"))
        {
            ids.append("adnetpartner");
            ids.append(",");
        }
        if(PluginMgr.getInstance().isSupport("tobidpartner"))
        {
            ids.append("tobidpartner");
            ids.append(",");
        }

        // Drops the trailing comma: with toutiaopartner and tobidpartner supported,
        // "toutiaopartner,tobidpartner," becomes "toutiaopartner,tobidpartner"; with none
        // supported the builder stays empty.
        if(ids.length()>0) ids.deleteCharAt(ids.length()-1);

        advertiseIdentities = ids.toString();
    }

    public void showVideo(final String BusinessId, final String rewardName, final int rewardCount,final RewardAdListener callback)
    {
        // Checked before any network call so a bad argument fails at once.
        if(TextUtils.isEmpty(BusinessId))
        {
            callback.onError(new ErrorInfo(ErrorCode.PARAMETER_EXCEPTION).toString());
            return;
        }
        if(TextUtils.isEmpty(advertiseIdentities))
        {
            LogUtil.w(TAG,"沒有支持的广告组件");
            callback.onError(new ErrorInfo(ErrorCode.AD_COMPONENTS_EMPTY).toString());
            return;
        }
        Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String params) {
                try {
                    JSONObject result = new JSONObject(params);

                    // The placement JSON is read for adProvider, adId and adType; optString gives
                    // an empty string and optInt gives 0 for missing keys.
                    String adProvider = result.optString("adProvider");
                    String adId = result.optString("adId");
                    int adType = result.optInt("adType");
                    // Video accepts only adType 7; any other type is reported as
                    // AD_ERROE_TYPE_CONFIG and no plugin is called.
                    if(adType == 7)
                    {
                        // The plugin method is chosen by its name string, so the argument order
                        // here must match the plugin's showVideo parameters; callback is passed on
                        // so the plugin reports the outcome.
                        PluginMgr.getInstance().callFunction(adProvider,"showVideo",BusinessId,adId,rewardName,rewardCount,callback);
                    }
                    else
                    {
                        callback.onError(new ErrorInfo(ErrorCode.AD_ERROE_TYPE_CONFIG).toString());
                    }
                }   catch (Throwable e)
                {
                    // JSON parse errors and exceptions thrown out of callFunction both end here.
                    callback.onError(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION).toString());
                    LogUtil.errorDB(TAG,e);
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                callback.onError(code.toString());
            }
        };
        requestPlacementId(BusinessId,notifier);
    }
    public void showBanner(final String BusinessId, final FrameLayout expressContainer, final int w, final int h, final BannerAdListener callback)
    {
        if(TextUtils.isEmpty(BusinessId))
        {
            callback.onError(new ErrorInfo(ErrorCode.PARAMETER_EXCEPTION).toString());
            return;
        }
        if(TextUtils.isEmpty(advertiseIdentities))
        {
            LogUtil.w(TAG,"沒有支持的广告组件");
            callback.onError(new ErrorInfo(ErrorCode.AD_COMPONENTS_EMPTY).toString());
            return;
        }
        Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String params) {
                try {
                    JSONObject result = new JSONObject(params);

                    String adProvider = result.optString("adProvider");
                    String adId = result.optString("adId");
                    int adType = result.optInt("adType");
                    // Banner accepts only adType 4.
                    if(adType == 4)
                    {
                        // Container and size are forwarded unchanged to the plugin's showBanner.
                        PluginMgr.getInstance().callFunction(adProvider,"showBanner",BusinessId,adId,expressContainer,w,h,callback);
                    }
                    else
                    {
                        callback.onError(new ErrorInfo(ErrorCode.AD_ERROE_TYPE_CONFIG).toString());
                    }
                }   catch (Throwable e)
                {
                    callback.onError(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION).toString());
                    LogUtil.errorDB(TAG,e);
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                callback.onError(code.toString());
            }
        };
        requestPlacementId(BusinessId,notifier);
    }
    public void showInteraction(final String BusinessId, final int w, final int h, final InterstitialAdListener callback)
    {
        if(TextUtils.isEmpty(BusinessId))
        {
            callback.onError(new ErrorInfo(ErrorCode.PARAMETER_EXCEPTION).toString());
            return;
        }
        if(TextUtils.isEmpty(advertiseIdentities))
        {
            LogUtil.w(TAG,"沒有支持的广告组件");
            callback.onError(new ErrorInfo(ErrorCode.AD_COMPONENTS_EMPTY).toString());
            return;
        }
        Notifier notifier = new Notifier() {
            @Override
            public void onSuccess(String params) {
                try {
                    JSONObject result = new JSONObject(params);

                    String adProvider = result.optString("adProvider");
                    String adId = result.optString("adId");
                    int adType = result.optInt("adType");
                    // Interstitial accepts only adType 3.
                    if(adType == 3)
                    {
                        PluginMgr.getInstance().callFunction(adProvider,"showInteraction",BusinessId,adId,w,h,callback);
                    }
                    else
                    {
                        callback.onError(new ErrorInfo(ErrorCode.AD_ERROE_TYPE_CONFIG).toString());
                    }
                }   catch (Throwable e)
                {
                    callback.onError(new ErrorInfo(ErrorCode.UNKNOWN_EXCEPTION).toString());
                    LogUtil.errorDB(TAG,e);
                }
            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG,"onFailed:"+code.toString());
                callback.onError(code.toString());
            }
        };
        requestPlacementId(BusinessId,notifier);
    }

    public  void requestPlacementId(final String BusinessId,  final Notifier notifier)
    {
        String url = UrlConsts.getMerchantUrl();
        String info = ArgumentsUtil.getAdConfig(BusinessId,advertiseIdentities);

        // When verification succeeds, the same request is sent again with the same BusinessId and
        // notifier.
        VerficationNotifier verficationNotifier = new VerficationNotifier() {
            @Override
            public void onSuccess() {
                requestPlacementId(BusinessId,notifier);
            }
        };

        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.sdk_ad_config,verficationNotifier) {
            @Override
            public void doSuccessData(JSONObject jsonObject) {
                // Passes the "data" field on as a raw string; if it is missing, an empty string
                // reaches onSuccess, where new JSONObject("") throws and the caller gets
                // UNKNOWN_EXCEPTION.
                notifier.onSuccess(jsonObject.optString("data"));

            }

            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG,"请求广告位失败"+code.toString());
                // Server or network failures pass the HTTP layer's ErrorInfo straight to the show
                // method's notifier.
                notifier.onFailed(code);
            }
        });
    }
}
