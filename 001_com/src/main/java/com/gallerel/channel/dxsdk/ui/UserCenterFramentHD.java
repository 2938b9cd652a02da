/*
 * Shows the page whose address sdkconfig returns for "getUrlNews" in a WebView laid out to fit the
 * screen. The page calls NativeObj.callNativeFunc with a number as text. getData passes that
 * number as the type argument of "getActivityList" through Extend, and on success hands the raw
 * result back to the page through NativecallJsFunc. Taps on http(s) links other than myUrl open a
 * UserCenterFramentHDDetails frame.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.MyWebViewClient;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

public class UserCenterFramentHD extends UserCenterBaseFrament {

    WebView gallerel_webview;
    /**
     * Start address and the one address that reloads in place; stays null if the lookup throws.
     */
    private String myUrl;

    @Override
    protected int getLayout() {
        return ResUtil.getLayout("gallerel_center_huodong_new");
    }

    private void NativecallJsFunc(String msg) {
        if(gallerel_webview==null){
            return;
        }
        LogUtil.i(TAG, "NativecallJsFunc: " + msg);
        // Gson wraps the result in a quoted, escaped JavaScript string literal, so the page parses
        // the text itself.
        String params = String.format("NativecallJsFunc(%s)", new Gson().toJson(msg));
        LogUtil.i(TAG, "NativecallJsFunc1111: " + params);
        gallerel_webview.evaluateJavascript(params, null);
    }

    /**
     * Unlike the FAQ frame, no loading indicator is removed here and the result is not cached, so
     * every page request makes a new query.
     */
    private void getData(int type) {
        if (gallerel_webview == null) {
            return;
        }
        Extend.getInstance().callFunction("commom", "getActivityList", type, new Notifier() {
            @Override
            public void onSuccess(String msg) {
                NativecallJsFunc(msg);
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                // On failure the page gets no reply; the activity and the error go to
                // DxSdk.ShowTokenInvalid.
                DxSdk.getInstance().ShowTokenInvalid(getActivity(),errorInfo,true);
            }
        });
    }

    @Override
    protected void initView() {
        try {
            // Any failure here, including a non-String result failing the cast, is silently
            // ignored.
            myUrl = (String) Extend.getInstance().callFunction("sdkconfig", "getUrlNews");
        }catch (Throwable e){
        }
        gallerel_webview = getView().findViewById(ResUtil.getId("gallerel_webview"));
        gallerel_webview.setBackgroundColor(0);

        gallerel_webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callNativeFunc(String msg) {
                LogUtil.i(TAG, "callNativeFunc: " + msg);

                // "3" becomes type 3; text that is not a plain integer, such as "" or "2a", makes
                // parseInt throw NumberFormatException, so no query is made.
                getData(Integer.parseInt(msg));
            }
        }, "NativeObj");

        WebSettings settings = gallerel_webview.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 开启JavaScript支持
        settings.setJavaScriptEnabled(true);
        // 开启 DOM storage API 功能
        gallerel_webview.getSettings().setDomStorageEnabled(true);
        gallerel_webview.getSettings().setDatabaseEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        //设置自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //设置是否支持变焦
        settings.setSupportZoom(false);
        //设置内置的缩放控件
        settings.setBuiltInZoomControls(true);

        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存模式
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);//自动加载图片

        // 设置编码格式
        settings.setDefaultTextEncodingName("utf-8");
        gallerel_webview.setWebChromeClient(new WebChromeClient());
        gallerel_webview.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = null;
                url = request.getUrl().toString();
                LogUtil.i(TAG, " request url = " + url);
                return shouldOverrideUrlLoading(view,url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, url);
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // With no mMainView, every http(s) link loads here; the start address
                        // itself reloads in place, and any other address opens a detail frame.
                        if(mMainView==null||myUrl.equals(url)){
                            view.loadUrl(url);
                        }else {
                            UserCenterFramentHDDetails newFrag = UserCenterFramentHDDetails.newInstance(url);
                            mMainView.addFrame(newFrag);
                        }
                        return true;
                    } else {
                        // Other schemes go to an outside app; if none handles the scheme, the
                        // exception is caught and false is returned.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        getActivity().startActivity(intent);
                        return true;
                    }
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner shows for every page start and onPageFinished hides it.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
                LogUtil.w(TAG, "onReceivedSslError-> " + error.toString());
            }
        });
        gallerel_webview.requestFocus();

        // Loaded last so that the bridge registered above is visible to the first page.
        MyWebViewClient.loadUrlCheckConnect(myUrl, gallerel_webview);
    }

    @Override
    protected void updateView() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId("gallerel_back")) {
            if(mMainView!=null){
                mMainView.removeFrame(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG,"onDestroy=====");
        // Destroys the WebView once and nulls it, so getData and NativecallJsFunc return early
        // after teardown.
        if (gallerel_webview!=null) {
            UIUtil.onDestroyWebView(gallerel_webview);
            gallerel_webview=null;
        }
    }
}
