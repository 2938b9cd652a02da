// Stand-in for the HYKB common library's HTTP manager interface (full URLs).
package com.m3839.sdk.common.http.base;

import com.m3839.sdk.common.http.listener.OnHttpRequestListener;

import java.util.Map;

import org.json.JSONObject;

public interface IHttpManager {
    void requestGet(String url, Map<String, Object> params, Map<String, String> header, OnHttpRequestListener listener);

    void requestPost(String url, Map<String, Object> params, Map<String, String> header, OnHttpRequestListener listener);

    void requestPost(String url, JSONObject jsonParam, OnHttpRequestListener listener);

    void setConnectTimeout(int connectTimeout);

    void setReadTimeout(int readTimeout);
}
