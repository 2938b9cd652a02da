/*
 * Shows a FAQ page in a WebView inside a user-center frame and supplies the page with FAQ data
 * when it asks. The page calls NativeObj.callNativeFunc, which makes getData request
 * "querySdkFaqConfig" through Extend; on success the result is cached in the static faqData and
 * pushed back to the page by NativecallJsFunc. NativeObj.callNativeDetailFunc replays the cached
 * text without a new request. Taps on http(s) links other than faqUrl open a
 * UserCenterFramentFaqDetails frame, and links with other schemes go to an ACTION_VIEW intent.
 * initView sets up gallerel_webview and onDestroy nulls it, so the null checks turn late callbacks
 * into no-ops.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.MyWebViewClient;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

public class UserCenterFramentFaq extends UserCenterBaseFrament {

    /**
     * Set in initView and cleared in onDestroy; getData and NativecallJsFunc return early while it
     * is null.
     */
    WebView gallerel_webview;
    /**
     * Home-page address, used to decide which links stay in this WebView; stays null if the
     * sdkconfig lookup throws.
     */
    private String faqUrl;
    /**
     * Bridge methods run on a WebView background thread, and evaluateJavascript must run on the UI
     * thread, so replies are posted through this main-looper handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static and shared with UserCenterFramentFaqDetails, which reads it in its own bridge; null
     * until a query has succeeded, then holds the last successful result.
     */
    public static String faqData;

    @Override
    protected int getLayout() {
        return ResUtil.getLayout("gallerel_center_faq");
    }

    private void getData() {
        if (gallerel_webview == null) {
            return;
        }
        Extend.getInstance().callFunction("commom", "querySdkFaqConfig", new Notifier() {
            @Override
            public void onSuccess(String msg) {
                // The loading indicator is removed on both success and failure, so a failed query
                // never leaves it on screen.
                UIUtil.removeLoading();
                faqData = msg;
                NativecallJsFunc(msg);
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UIUtil.removeLoading();
                // The activity and the error go to DxSdk.ShowTokenInvalid; the page gets no reply
                // on failure.
                DxSdk.getInstance().ShowTokenInvalid(getActivity(), errorInfo,true);
            }
        });
    }

    private void NativecallJsFunc(String msg) {
        if(gallerel_webview==null){
            return;
        }
        LogUtil.i(TAG, "NativecallJsFunc: " + msg);
        // Gson turns the String into a quoted, escaped JavaScript string literal, so the page
        // receives text, not an object: {"a":1} becomes NativecallJsFunc("{\"a\":1}"), and a null
        // msg becomes NativecallJsFunc(null).
        String params = String.format("NativecallJsFunc(%s)", new Gson().toJson(msg));
        LogUtil.i(TAG, "NativecallJsFunc1111: " + params);
        // Any return value of the page function is ignored because the callback is null.
        gallerel_webview.evaluateJavascript(params, null);
    }

    @Override
    protected void initView() {
        bindClick("gallerel_back");
        try {
            // Any failure of the lookup, including a non-String result failing the cast, is
            // swallowed and leaves faqUrl null.
            faqUrl = (String) Extend.getInstance().callFunction("sdkconfig", "getUrlFAQ");
        }catch (Throwable e){
            e.printStackTrace();
        }

        TextView gallerel_logo = getView().findViewById(ResUtil.getId("gallerel_logo"));
        gallerel_logo.setText(ResUtil.getString("gallerel_faq"));

        gallerel_webview = getView().findViewById(ResUtil.getId("gallerel_webview"));

        // Registered before the first load so that the first page already sees window.NativeObj.
        gallerel_webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callNativeFunc() {
                LogUtil.i(TAG, "callNativeFunc: ");

                // Unlike callNativeDetailFunc, this starts the request directly from the bridge
                // thread without posting to the handler.
                getData();
            }

            @JavascriptInterface
            public void callNativeDetailFunc() {
                LogUtil.i(TAG, "callNativeFunc: ");
                // Sends whatever faqData holds now; before any successful query the page receives
                // null.
                handler.post(new Runnable() {
                    public void run() {
                        NativecallJsFunc(faqData);
                    }
                });
            }
        }, "NativeObj");
        // 设置背景颜色 透明
        gallerel_webview.setBackgroundColor(0);

        WebSettings settings = gallerel_webview.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // 开启JavaScript支持
        settings.setJavaScriptEnabled(true);
        // 开启 DOM storage API 功能
        gallerel_webview.getSettings().setDomStorageEnabled(true);
        gallerel_webview.getSettings().setDatabaseEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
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
                LogUtil.i(TAG, "shouldOverrideUrlLoading-> " + url);
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        LogUtil.i(TAG, "faqUrl-> " + faqUrl);
                        // A URL that differs from faqUrl only in its query string still counts as
                        // different and opens a detail frame; when faqUrl is empty, every http(s)
                        // link loads in place.
                        if(!TextUtils.isEmpty(faqUrl)&&!url.equals(faqUrl)){
                            if(mMainView!=null){
                                UserCenterFramentFaqDetails newFrag = UserCenterFramentFaqDetails.newInstance(url);
                                mMainView.addFrame(newFrag);
                            }
                            // Returns true even when mMainView is null, so the navigation is
                            // dropped rather than loaded here.
                            return true;
                        }else {
                            view.loadUrl(url);
                            return true;
                        }
                    } else {
                        // When no activity handles the scheme, startActivity throws; the catch
                        // below then returns false and the WebView handles the URL itself.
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
                LogUtil.i(TAG, "onPageStarted-> " + url);
                // The spinner appears only for the home page, while onPageFinished hides it after
                // every page.
                if(url.equals(faqUrl))
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(TAG, "onPageFinished-> " + url);
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // disableHtmlEscaping keeps characters such as < and = readable in the logged
                // JSON.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String errorStr = gson.toJson(error);
                LogUtil.e(TAG, "onReceivedError-> " + errorStr);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String errorStr = gson.toJson(errorResponse);
                LogUtil.e(TAG, "onReceivedHttpError-> " + errorStr);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();
                super.onReceivedSslError(view, handler, error);

                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String errorStr = gson.toJson(error);
                LogUtil.e(TAG, "onReceivedSslError-> " + errorStr);
            }
        });
        gallerel_webview.requestFocus();

        // Runs last so that the client, the settings and the bridge are all in place for the first
        // load.
        MyWebViewClient.loadUrlCheckConnect(faqUrl, gallerel_webview);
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
        // The WebView is destroyed once and the reference dropped, so bridge calls and query
        // callbacks that arrive later do nothing.
        if (gallerel_webview!=null) {
            UIUtil.onDestroyWebView(gallerel_webview);
            gallerel_webview=null;
        }
    }
}
