/*
 * Adds an Authorization header chosen by the auth type of the request's UrlConsts tag, then passes
 * the request on. Type 1 uses the main account token and type 2 uses the device sub token. Type 3
 * tries the sub token and falls back to the main one. Any other type, or an empty token, leaves
 * the request unchanged. Tokens come from AccountMgr and carry a "Bearer " prefix.
 */
package com.gallerel.net;

import android.text.TextUtils;

import com.gallerel.common.UrlConsts;
import com.gallerel.core.AccountMgr;
import com.gallerel.util.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {
    static String TAG = "TokenInterceptor";
    private boolean status;
    public TokenInterceptor(boolean isreport){
        status = isreport;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request updateRequest = addTokenHeader(request);
        okhttp3.Response response = chain.proceed(updateRequest);
        LogUtil.d(TAG,"TokenInterceptor: " + response);
        updateRequest.header("Authorization");
        // Logs only whether the header is present, never its value.
        LogUtil.d(TAG,"Authorization set: " + !TextUtils.isEmpty(updateRequest.header("Authorization")));
        return response;
    }

    /**
     * The tag must be a UrlConsts. header() replaces any Authorization value already on the
     * request rather than adding a second one.
     */
    public static Request addTokenHeader(Request request) {
        Request newRequest = request;
        UrlConsts httpTag = (UrlConsts) request.tag();
        int tokenType = httpTag.getAuthType();
        LogUtil.i(TAG,"method : "+httpTag.getMethod()+"  tokenType: " + tokenType);
        if (tokenType == 1) {
            String token = getToken();
            if (!TextUtils.isEmpty(token)) {
                LogUtil.i(TAG,"main token added");
                newRequest = request.newBuilder()
                        .header("Authorization", token)
                        .build();
            }
        } else if (tokenType == 2) {
            String token = getSubToken();
            if (!TextUtils.isEmpty(token)) {
                LogUtil.i(TAG,"sub token added");
                newRequest = request.newBuilder()
                        .header("Authorization", token)
                        .build();
            }
        } else if (tokenType == 3) {
            // Example: with an empty sub token and a main token "abc", the header becomes "Bearer
            // abc".
            String token = getSubToken();
            if (!TextUtils.isEmpty(token)) {
                LogUtil.i(TAG,"sub token added");
                newRequest = request.newBuilder()
                        .header("Authorization", token)
                        .build();
            } else {
                String mtoken = getToken();
                if (!TextUtils.isEmpty(mtoken)) {
                    LogUtil.i(TAG,"main token added");
                    newRequest = request.newBuilder()
                            .header("Authorization", mtoken)
                            .build();
                }
            }
        }
        return newRequest;
    }

    /**
     * Returns an empty string when no token is stored, which the isEmpty checks in addTokenHeader
     * use to skip the header.
     */
    public static String getToken() {
        //从accout中获取本地主账号token
        String mToken = AccountMgr.getInstance().getAccessToken();
        LogUtil.d(TAG,"getToken: " + !TextUtils.isEmpty(mToken));
        if (!TextUtils.isEmpty(mToken)) {
            return "Bearer " + mToken;
        }
        return "";
    }

    /**
     * Same as getToken, but reads the device's sub token.
     */
    public static String getSubToken() {
        //从accout中获取本设备token
        String mToken = AccountMgr.getInstance().getAccessTokenSub();
        LogUtil.d(TAG,"getSubToken: " + !TextUtils.isEmpty(mToken));
        if (!TextUtils.isEmpty(mToken)) {
            return "Bearer " + mToken;
        }
        return "";
    }
}
