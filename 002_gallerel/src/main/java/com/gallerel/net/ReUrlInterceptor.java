/*
 * Chooses which base URL each attempt uses, from the retry count given at construction. Attempt 0
 * sends the request unchanged. Attempt 1 swaps the matched base for the spare base. Later attempts
 * swap it for the floors base and set the Host header to the original base's host. The bases come
 * from DataCache. If the URL starts with neither the domain base nor the IP base, or the
 * replacement is empty, the request goes through unchanged.
 */
package com.gallerel.net;

import android.text.TextUtils;

import com.gallerel.common.DataCache;
import com.gallerel.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ReUrlInterceptor implements Interceptor {
    static final String TAG = "ReUrlInterceptor";
    private int retryCount = 0;
    public ReUrlInterceptor(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (retryCount == 0) {
            return chain.proceed(request);
        } else if (retryCount == 1) {
            Request.Builder builder = request.newBuilder();
            HttpUrl oldHttpUrl = request.url();
            List<String> dias = getSpUrl(oldHttpUrl);
            if (dias.size() > 1 && !TextUtils.isEmpty(dias.get(1))) {
                // Keeps everything after the matched base. For example, with a 20-character base
                // in a 35-character URL, the last 15 characters are appended to the spare base.
                String newUrl = dias.get(1) + oldHttpUrl.toString().substring(dias.get(0).length());
                LogUtil.i(TAG, "replace url: " + newUrl);
                return chain.proceed(builder.url(newUrl).build());
            }
        } else {
            Request.Builder builder = request.newBuilder();
            HttpUrl oldHttpUrl = request.url();
            List<String> dias = getSpUrl(oldHttpUrl);
            if (dias.size() > 2 && !TextUtils.isEmpty(dias.get(2))) {
                //replace url
                String newUrl = dias.get(2) + oldHttpUrl.toString().substring(dias.get(0).length());
                LogUtil.i(TAG, "replace url: " + newUrl);
                //add Host
                String diaHost = dias.get(0).toString().replaceAll("http://", "").replaceAll("https://", "");
                builder.header("Host", diaHost);
                LogUtil.i(TAG, "addHeader Host: " + diaHost);
                return chain.proceed(builder.url(newUrl).build());
            }
        }
        // Reached whenever no replacement applied, including attempt 1 or 2 with no matching or
        // non-empty base.
        return chain.proceed(request);
    }
    /**
     * Returns base, spare and floors in that order for the first base the URL starts with. The
     * domain set is checked before the IP set. The list is empty when neither matches, and the
     * size checks in intercept then skip the rewrite.
     */
    private List<String> getSpUrl(HttpUrl oldHttpUrl) {
        List<String> array = new ArrayList<>();
        String oldUrlStr = oldHttpUrl.toString();
        String spDia = DataCache.getInstance().getSpareUrl();
        String dia = DataCache.getInstance().getUrl();
        String floorsDia = DataCache.getInstance().getFloorsUrl();
        if (oldUrlStr.startsWith(dia)) {
            array.add(dia);
            array.add(spDia);
            array.add(floorsDia);
            return array;
        }
        String ipdia = DataCache.getInstance().getIpUrl();
        String spipdia = DataCache.getInstance().getSpareIpUrl();
        String floorsIpDia = DataCache.getInstance().getFloorsIpUrl();
        if (oldUrlStr.startsWith(ipdia)) {
            array.add(ipdia);
            array.add(spipdia);
            array.add(floorsIpDia);
            return array;
        }
        return array;
    }
}
