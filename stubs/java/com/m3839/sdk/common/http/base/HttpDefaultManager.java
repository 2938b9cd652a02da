// Stand-in for the HYKB common library's HTTP manager: HttpURLConnection on a worker thread, results on the main thread.
package com.m3839.sdk.common.http.base;

import com.m3839.sdk.common.http.listener.OnHttpRequestListener;
import com.m3839.sdk.common.util.HandlerUtils;
import com.m3839.sdk.common.util.LogUtils;
import com.m3839.sdk.common.util.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpDefaultManager implements IHttpManager {

    private static final String TAG = "HttpDefaultManager";
    private static final HttpDefaultManager sInstance = new HttpDefaultManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile int connectTimeout = 10000;
    private volatile int readTimeout = 10000;

    public static IHttpManager getManager() {
        return sInstance;
    }

    @Override
    public void requestGet(String url, Map<String, Object> params, Map<String, String> header, OnHttpRequestListener listener) {
        request("GET", UrlUtils.getUrl(url, params), header, null, null, listener);
    }

    @Override
    public void requestPost(String url, Map<String, Object> params, Map<String, String> header, OnHttpRequestListener listener) {
        request("POST", url, header, UrlUtils.buildParams(params), "application/x-www-form-urlencoded", listener);
    }

    @Override
    public void requestPost(String url, JSONObject jsonParam, OnHttpRequestListener listener) {
        String body = jsonParam == null ? "{}" : jsonParam.toString();
        request("POST", url, null, body, "application/json; charset=utf-8", listener);
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * A 2xx answer goes to onResponseSuccess with the body; any other status, or a failure to
     * connect, goes to onResponseError (code -1 when there was no HTTP status).
     */
    private void request(final String method, final String url, final Map<String, String> header,
                         final String body, final String contentType, final OnHttpRequestListener listener) {
        executor.execute(() -> {
            int code = -1;
            String result;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod(method);
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                if (header != null) {
                    for (Map.Entry<String, String> e : header.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", contentType);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }
                code = conn.getResponseCode();
                InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                result = in == null ? "" : readAll(in);
                conn.disconnect();
            } catch (Exception e) {
                LogUtils.e(TAG, method + " " + url + " failed: " + e);
                result = String.valueOf(e.getMessage());
            }
            deliver(code, result, listener);
        });
    }

    private static void deliver(final int code, final String result, final OnHttpRequestListener listener) {
        if (listener == null) {
            return;
        }
        HandlerUtils.runOnMainThread(() -> {
            if (code < 200 || code >= 300) {
                listener.onResponseError(code, result);
                return;
            }
            try {
                listener.onResponseSuccess(result);
            } catch (Exception e) {
                LogUtils.e(TAG, "result handling failed: " + e);
                listener.onResponseError(code, String.valueOf(e.getMessage()));
            }
        });
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = input.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
