// Stand-in for the HYKB common library's HTTP result listener.
package com.m3839.sdk.common.http.listener;

public interface OnHttpRequestListener {
    void onResponseSuccess(String result) throws Exception;

    void onResponseError(int code, String message);
}
