/*
 * Shows a web page whose address comes from the "sdkconfig" extension, and reports a collection
 * event when the screen opens. onCreate sets up the WebView and installs a chrome client and a
 * view client. The view client shows the loading bar when a page starts and hides it when the page
 * finishes. On finish it also pushes Base64-encoded config data into the page through a JavaScript
 * call. Tapped links are routed: an http(s) link other than the configured address opens in
 * KFOnlineActivity, the configured address reloads in place, and any other scheme goes to an
 * external ACTION_VIEW intent.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gallerel.core.LogHelper;
import com.gallerel.open.Extend;
import com.gallerel.util.Base64Util;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

public class KFActivity extends UxBaseActivity implements View.OnClickListener {

    /**
     * 网页控件
     */
    public WebView webView;

    public LinearLayout loadingView;


    @Override
    public void onClick(View v) {
        // Only the view with id "gallerel_close" closes the screen; clicks on any other view are
        // ignored.
        if (v.getId() == ResUtil.getId("gallerel_close")) {
            finish();
        }
    }

    /**
     * Loaded first and also compared against in shouldOverrideUrlLoading. It stays null if the
     * lookup throws, and then every http(s) link loads inside this same WebView.
     */
    public String customerServiceUrl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayout("gallerel_kf"));

        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1330");

        try {
            // A non-String result throws ClassCastException here, which is caught below and leaves
            // the field null.
            customerServiceUrl = (String) Extend.getInstance().callFunction("sdkconfig", "getUrlCustomerService");
            LogUtil.i(TAG, customerServiceUrl);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }

        TitleLayoutView titleLayoutView = findViewById(ResUtil.getId("gallerel_title_layput"));
        titleLayoutView.setStatus(false, false, false, true, ResUtil.getString("gallerel_service"));

        loadingView = findViewById(ResUtil.getId("gallerel_loading"));
        // Kept hidden until onPageStarted calls showLoading.
        loadingView.setVisibility(View.GONE);
        webView = findViewById(ResUtil.getId("gallerel_webview"));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false); // 水平不显示滚动条
        // Color 0 is fully transparent, so the layout's own background shows through behind the
        // page.
        webView.setBackgroundColor(0);
        WebSettings settings = webView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");

        // Returning true claims every file-chooser request while opening nothing and never calling
        // filePathCallback, so file inputs on this page offer no picker.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return true;
            }
        });

        webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.log("onPageFinished-> ", url, TAG);
                hideLoading();

                // webView is set to null in onDestroy, so this check skips the injection once the
                // screen has been torn down.
                if (webView != null) {
                    try {
                        // The data is Base64-encoded because the Base64 alphabet has no quotes or
                        // line breaks that could end the single-quoted JavaScript literal. For
                        // example, "ab" becomes "YWI=", giving
                        // javascript:NativecallJsFunc('YWI='). A null result makes getBytes throw,
                        // which is caught below, and the page then gets no data.
                        String customerServiceSdkData = (String) Extend.getInstance().callFunction("sdkconfig", "getUrlCustomerServiceOpt", false);
                        String jsUrl = "javascript:NativecallJsFunc('" + Base64Util.getEncoder().encodeToString(customerServiceSdkData.getBytes()) + "')";
                        LogUtil.i(TAG, "NativecallJsFunc1111: " + jsUrl);
                        webView.loadUrl(jsUrl);
                    } catch (Throwable e1) {
                        LogUtil.errorDB(TAG, e1);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogHelper.log("onPageStarted-> ", url, TAG);
                showLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.i(TAG, "onReceivedError-> " + error.toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.i(TAG, "onReceivedHttpError-> " + errorResponse.toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops loading the resource that has the certificate error.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
                LogUtil.w(TAG, "onReceivedSslError-> " + error.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogHelper.log(" request url = ", url, TAG);
                // The request-based overload forwards to the String overload, so both WebView
                // versions share one set of routing rules.
                return this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.log("shouldOverrideUrlLoading-> ", url, TAG);
                try {
                    // Example: if the configured address is A, a tap on another https link B opens
                    // KFOnlineActivity with extra "url"=B, while a tap on A reloads it here.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        if (!TextUtils.isEmpty(customerServiceUrl) && !url.equals(customerServiceUrl)) {
                            Intent intent = new Intent(KFActivity.this, KFOnlineActivity.class);
                            intent.putExtra("url", url);
                            KFActivity.this.startActivity(intent);
                        } else {
                            view.loadUrl(url);
                        }

                        // Returning true tells the WebView that the app has handled this
                        // navigation, so the WebView does not load it a second time.
                        return true;
                    }
                    // Non-http schemes are handed to the system. Clearing the component and
                    // selector means the intent resolves only through its data and the browsable
                    // category. If no activity matches, startActivity throws, and the catch
                    // returns false so the WebView handles the URL itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    KFActivity.this.startActivity(intent);
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
        webView.requestFocus();

        // Called last, once both clients are installed, so the callbacks for the first page reach
        // the handlers above.
        MyWebViewClient.loadUrlCheckConnect(customerServiceUrl, webView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending hide before the views go away; webView is then nulled so
        // onPageFinished skips its injection.
        loadingView.removeCallbacks(hideLoadingRunnable);
        UIUtil.onDestroyWebView(webView);
        webView = null;
    }

    /**
     * One shared instance, so removeCallbacks can cancel every pending post of it.
     */
    public final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            loadingView.setVisibility(View.GONE);
        }
    };

    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.removeCallbacks(hideLoadingRunnable);
        // Any pending hide is cancelled and the hide is reposted for 250 ms later, so the bar
        // stays up briefly after each finish. A second finish restarts the 250 ms wait.
        loadingView.postDelayed(hideLoadingRunnable, 250);
    }

    public void showLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // This is a 10-second fallback that hides the bar even if onPageFinished never arrives. It
        // does not cancel earlier posts first, so several can queue up; the next hideLoading or
        // onDestroy clears them all.
        loadingView.postDelayed(hideLoadingRunnable, 10000);
    }


}
