/*
 * Bridges JavaScript in a WebView to native code: a page calls these @JavascriptInterface methods
 * through the name in JS_INTERFACE_NAME. The navigation calls (the download page and outside web
 * links) go straight to AppUtils. Login and real-name results are re-posted to the main thread
 * through HandlerUtils and then handed to the JsListener given at construction. WebView runs such
 * methods on a thread of its own, so that hop lets listeners update views directly.
 */
package com.m3839.sdk.common.js;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.m3839.sdk.common.util.AppUtils;
import com.m3839.sdk.common.util.HandlerUtils;
import com.m3839.sdk.common.util.LogUtils;

/**
 * 供JS调用的原生接口，以 JS_INTERFACE_NAME 注入 WebView
 */
public class JsInterface {

    /**
     * Global name that pages use to reach this object. Changing it breaks every page that calls it
     * by this name.
     */
    public static final String JS_INTERFACE_NAME = "HykbJsInterface";

    private final String TAG = getClass().getSimpleName();
    /**
     * May be null. Each dispatch checks it on the main thread and drops the event when it is
     * absent.
     */
    private JsListener listener;
    private Context mContext;

    public JsInterface(Context context, JsListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    /**
     * 前往下载App
     */
    @JavascriptInterface
    public void onJumpToDownloadApp() {
        LogUtils.e(TAG, "onJumpToDownloadApp= ");
        AppUtils.openDownloadHykbApp(mContext);
    }

    /**
     * 前往第三方Web网址
     */
    @JavascriptInterface
    public void onJumpToWeb(String url) {
        LogUtils.e(TAG, "onJumpToWeb= " + url);
        if (!isWebUrl(url)) {
            return;
        }
        AppUtils.openUrl(mContext, url);
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * 关闭
     */
    @JavascriptInterface
    public void onLoginClose() {
        Log.e(TAG, "onLoginClose");
        HandlerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoginClose();
                }
            }
        });
    }


    /**
     * 实名认证回调
     */
    @JavascriptInterface
    public void onRealNameCallback(final int code, final String msg) {
        LogUtils.e(TAG, "onRealNameCallback= " + code + "===msg=" + msg);
        // code and msg are final so the Runnable can carry them to the main thread unchanged.
        HandlerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRealNameCallback(code, msg);
                }
            }
        });
    }

    /**
     * 实名认证关闭
     */
    @JavascriptInterface
    public void onRealNameClose(final int code, final String msg) {
        LogUtils.e(TAG, "onRealNameClose code:" + code + ",msg:" + msg);
        HandlerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRealNameClose(code, msg);
                }
            }
        });
    }

    /**
     * 用户登录回调
     */
    @JavascriptInterface
    public void onLoginCallback(final String json, final int code, final String msg) {
        LogUtils.e(TAG, "code= " + code + "json=" + json + "====msg==" + msg);
        HandlerUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoginCallback(json, code, msg);
                }
            }
        });
    }

    /**
     * Implemented by the screen that hosts the WebView. Every method is invoked from a Runnable
     * posted through HandlerUtils.runOnMainThread.
     */
    public interface JsListener {

        /**
         * 用户关闭窗口
         */
        void onLoginClose();

        /**
         * 用户登录
         */
        void onLoginCallback(String json, int code, String msg);

        /**
         * 实名回调
         */
        void onRealNameCallback(int code, String msg);


        void onRealNameClose(int code, String msg);

    }

}
