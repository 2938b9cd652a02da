/*
 * Sends GET and POST requests through an IHttpManager to a host that can fail over once to a
 * backup. Each request builds its URL from the shared currentHost field, which starts as
 * config.currentHost. When the manager reports an error, checkAlternateHost may switch that field
 * to config.alternateHost, and the same request is then sent again with the same arguments and
 * listener. The switch is stored in the field and never undone, so later requests from this loader
 * also go to the backup host, and a failure there reaches the caller's listener. Successes are
 * passed straight through to the listener when one is given.
 */
package com.m3839.sdk.common.http.loader;

import android.text.TextUtils;

import com.m3839.sdk.common.env.EnvConfig;
import com.m3839.sdk.common.http.base.HttpDefaultManager;
import com.m3839.sdk.common.http.base.IHttpManager;
import com.m3839.sdk.common.http.listener.OnHttpRequestListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * Http加载器
 *
 */
public class HttpLoader implements IHttpLoader {

    /**
     * Read at every error for alternateHost. Its currentHost is copied only once, in the
     * constructor, so later changes to that config field are not seen here.
     */
    private EnvConfig config;
    private IHttpManager httpManager;
    /**
     * Host prefix for every URL this loader builds. All requests share it, so a failover triggered
     * by one request also redirects every request that follows.
     */
    private String currentHost;

    private int readTimeout;
    private int connectTimeout;

    public HttpLoader(EnvConfig config) {
        this.config = config;
        this.currentHost = config.currentHost;
        // The manager comes from a static getter, not from the constructor argument, and the
        // timeout setters below pass their values to that manager.
        httpManager = HttpDefaultManager.getManager();
    }

    @Override
    public void requestGet(final String requestPath, final Map<String, Object> params,
                           final Map<String, String> header, final OnHttpRequestListener listener) {
        String url = buildUrl(requestPath);

        httpManager.requestGet(url, params, header, new OnHttpRequestListener() {
            @Override
            public void onResponseSuccess(String result) throws Exception {
                if (listener != null)
                    listener.onResponseSuccess(result);
            }

            @Override
            public void onResponseError(int code, String message) {
                // Retry path, with currentHost A and alternate B: the first error switches to B
                // and calls requestGet again, which builds B + requestPath. A second error finds
                // currentHost already equal to B, so the check returns false and the code and
                // message go to the listener. With no alternate set, the first error goes straight
                // to the listener.
                if (checkAlternateHost()) {
                    requestGet(requestPath, params, header, listener);
                } else if (listener != null) {
                    listener.onResponseError(code, message);
                }
            }
        });
    }

    @Override
    public void requestGet(String requestPath, Map<String, Object> params,
                           OnHttpRequestListener listener) {
        // Delegates with a null header map, so failover works the same as in the four-argument
        // form.
        requestGet(requestPath, params, null, listener);
    }

    @Override
    public void requestPost(final String requestPath, final Map<String, Object> params,
                            final Map<String, String> header, final OnHttpRequestListener listener) {
        String url = buildUrl(requestPath);
        httpManager.requestPost(url, params, header, new OnHttpRequestListener() {
            @Override
            public void onResponseSuccess(String result) throws Exception {
                if (listener != null)
                    listener.onResponseSuccess(result);
            }

            @Override
            public void onResponseError(int code, String message) {
                // Same once-only failover as requestGet. The retry passes the same params and
                // header map objects again.
                if (checkAlternateHost()) {
                    requestPost(requestPath, params, header, listener);
                } else if (listener != null) {
                    listener.onResponseError(code, message);
                }
            }
        });
    }

    @Override
    public void requestPost(String requestPath, Map<String, Object> params,
                            OnHttpRequestListener listener) {
        requestPost(requestPath, params, null, listener);
    }

    // 检查是否有备用域名
    private boolean checkAlternateHost() {
        // Returns true only when a non-empty alternate host exists and is not already in use, and
        // in that case it switches to it as a side effect. A caller that gets true must resend,
        // because the next built URL uses the new host.
        if (TextUtils.isEmpty(config.alternateHost)) {
            return false;
        } else if (currentHost.equals(config.alternateHost)) {
            return false;
        } else {
            currentHost = config.alternateHost;
            return true;
        }
    }

    @Override
    public void requestPost(final String requestPath, final JSONObject jsonParam,
                            final OnHttpRequestListener listener) {
        String url = buildUrl(requestPath);
        // JSON-body variant with the same failover as the map-based requests.
        httpManager.requestPost(url, jsonParam, new OnHttpRequestListener() {
            @Override
            public void onResponseSuccess(String result) throws Exception {
                if (listener != null)
                    listener.onResponseSuccess(result);
            }

            @Override
            public void onResponseError(int code, String message) {
                if (checkAlternateHost()) {
                    requestPost(requestPath, jsonParam, listener);
                } else if (listener != null)
                    listener.onResponseError(code, message);
            }
        });
    }

    private String buildUrl(String requestPath) {
        // Plain concatenation with no separator added: host "A/" and path "api" give "A/api", so
        // one of the two must carry the slash.
        return currentHost + requestPath;
    }

    @Override
    public String getCurrentHost() {
        return currentHost;
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        // Values of zero or below are ignored and leave the manager's current timeout in place.
        // The same rule holds for setReadTimeout.
        if (connectTimeout > 0)
            httpManager.setConnectTimeout(connectTimeout);
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        if (readTimeout > 0)
            httpManager.setReadTimeout(readTimeout);
    }
}
