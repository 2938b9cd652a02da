// Stand-in for the HYKB common library's HTTP loader interface (paths relative to a host).
package com.m3839.sdk.common.http.loader;

import com.m3839.sdk.common.http.listener.OnHttpRequestListener;

import java.util.Map;

import org.json.JSONObject;

public interface IHttpLoader {
    void requestGet(String requestPath, Map<String, Object> params, Map<String, String> header, OnHttpRequestListener listener);

    void requestGet(String requestPath, Map<String, Object> params, OnHttpRequestListener listener);

    void requestPost(String requestPath, Map<String, Object> params, Map<String, String> header, OnHttpRequestListener listener);

    void requestPost(String requestPath, Map<String, Object> params, OnHttpRequestListener listener);

    void requestPost(String requestPath, JSONObject jsonParam, OnHttpRequestListener listener);

    String getCurrentHost();

    void setConnectTimeout(int connectTimeout);

    void setReadTimeout(int readTimeout);
}
