/*
 * Sends the WebView to a bundled offline page when a remote page cannot be reached.
 * loadUrlCheckConnect checks the connectivity service before loading a remote URL. The error
 * callbacks replace a failed main-frame remote load with the same offline page. Local file URLs
 * and the offline page itself are exempt from both, which keeps a failing offline page from
 * reloading itself over and over.
 */
package com.gallerel.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallerel.core.UXImpl;
import com.gallerel.util.LogUtil;

public class MyWebViewClient extends WebViewClient {

    public MyWebViewClient() {


    }

    public static void loadUrlCheckConnect(String url, WebView webView) {
        if (webView == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (url.startsWith("file://")) {
            webView.loadUrl(url);
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) (UXImpl.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case also
        // shows the offline page.
        if (networkInfo != null && networkInfo.isConnected()) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(LOCAL_DISCONNECT);
        }
    }

    /**
     * Bundled asset page shown in place of any remote page that cannot be loaded.
     */
    private static final String LOCAL_DISCONNECT = "file:///android_asset/disconnect.html";


    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(webView, request, error);
        String failingUrl = request.getUrl().toString();
        LogUtil.e(MyWebViewClient.class.getSimpleName(), "onReceivedError-> " + failingUrl);
        // Skipping file URLs and the offline page itself stops a failing local page from loading
        // the offline page in a loop.
        if (!failingUrl.startsWith("file://") && !LOCAL_DISCONNECT.equals(failingUrl)) {
            //有可能本地相应页面，也走网络检查，对于本地的情况，无需检测网络
            if (request.isForMainFrame()) {
                webView.loadUrl(LOCAL_DISCONNECT);
            }
        }
    }

    /**
     * 处理网络请求错误，比如500、通过比如404等
     *
     * @param errorResponse 对于 500: errorResponse.getStatusCode()=500 , errorResponse.getReasonPhrase()="Internal Server Error"
     *                      对于 404: errorResponse.getStatusCode()=404 , errorResponse.getReasonPhrase()="Not Found"
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Any HTTP error status on a remote main-frame request, such as 404 or 500, is treated
        // like a network failure and also shows the offline page.
        super.onReceivedHttpError(view, request, errorResponse);
        LogUtil.e(MyWebViewClient.class.getSimpleName(), "onReceivedHttpError statusCode-> " + errorResponse.getStatusCode());

        String failingUrl = request.getUrl().toString();
        LogUtil.e(MyWebViewClient.class.getSimpleName(), "onReceivedError-> " + failingUrl);
        if (!failingUrl.startsWith("file://") && !LOCAL_DISCONNECT.equals(failingUrl)) {
            //有可能本地相应页面，也走网络检查，对于本地的情况，无需检测网络
            if (request.isForMainFrame()) {
                view.loadUrl(LOCAL_DISCONNECT);
            }
        }


    }
}
