package com.gallerel.util;

import android.text.TextUtils;

import com.gallerel.common.ArgumentsUtil;
import com.gallerel.common.DataCache;
import com.gallerel.common.UrlConsts;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.net.HttpHelper;
import com.gallerel.net.HttpNotifier;
import com.gallerel.notifier.UXNotifier;

import org.json.JSONObject;

/**
 * The client's public IP as the IP address service sees it. The service is the configured ipUrl
 * (ConfigUrl.json "ipUrl" or gallerel.properties "ipUrl"): a signed gateway POST with method
 * sdk.center.customize.getip, answered with data {"ip": "..."}. The answer is cached for getIP().
 */
public class IPUtil {
    private static final String TAG = "IPUtil";
    private static volatile String ip = "";

    // The cached public IP, or the device's own address until the service has answered.
    public static String getIP() {
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }
        return DeviceUtil.getIp();
    }

    // notifier may be null.
    public static void sendGetIp(final UXNotifier notifier) {
        try {
            String url = DataCache.getInstance().getIpUrl();
            HttpHelper.post(url, ArgumentsUtil.getIpInfo(), new HttpNotifier(UrlConsts.getIp) {
                @Override
                public void doSuccessData(JSONObject msg) {
                    JSONObject data = msg.optJSONObject("data");
                    String value = data == null ? "" : data.optString("ip");
                    if (!TextUtils.isEmpty(value)) {
                        ip = value;
                    }
                    LogUtil.i(TAG, "ip: " + value);
                    if (notifier != null) {
                        notifier.onSuccess(getIP());
                    }
                }

                @Override
                public void onFailed(ErrorInfo err) {
                    LogUtil.w(TAG, "getIp failed " + err.getErrMsg());
                    if (notifier != null) {
                        notifier.onFailed(err.toString());
                    }
                }
            });
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
            if (notifier != null) {
                notifier.onFailed(e.toString());
            }
        }
    }
}
