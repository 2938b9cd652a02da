/*
 * Opens the address passed in the "url" intent extra after filling its __NAME__ placeholders with
 * device, account and package values from Extend. The WebView is configured like KFActivity's, and
 * a loading bar is shown between page start and page finish. Every http(s) link loads in this same
 * WebView, and other schemes go to an external view intent. File inputs open the system chooser:
 * onShowFileChooser stores the page's callback in uploadMessage and starts an activity for result
 * with requestCode, and onActivityResult hands back the picked Uris and clears the callback.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.net.URLEncoder;

public class KFOnlineActivity extends UxBaseActivity implements View.OnClickListener {

    /**
     * 网页控件
     */
    public WebView webView;

    public LinearLayout loadingView;

    /**
     * 网页地址
     */
    public String url;


    /**
     * Ties the chooser launched in onShowFileChooser to its answer in onActivityResult.
     */
    public final int requestCode = 902;
    /**
     * The page's pending file-chooser callback, or null when no request is waiting. At most one is
     * held at a time.
     */
    public ValueCallback<Uri[]> uploadMessage;

    /**
     * One shared instance, so removeCallbacks in hideLoading and onDestroy cancels every pending
     * post of it.
     */
    public final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            loadingView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes only go to super. A null uploadMessage means there is
        // nothing left to answer.
        if (requestCode == this.requestCode) {
            if (null == uploadMessage) {
                return;
            }
            // parseResult gives null for a cancelled pick. Delivering that null still closes the
            // request, so the page can open the chooser again.
            Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            uploadMessage.onReceiveValue(result);
            // Cleared so the same callback is never answered twice.
            uploadMessage = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the view with id "gallerel_back" closes the screen.
        if (v.getId() == ResUtil.getId("gallerel_back")) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending hides before the WebView is destroyed and its field is nulled.
        loadingView.removeCallbacks(hideLoadingRunnable);
        UIUtil.onDestroyWebView(webView);
        webView = null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Lets the window draw beneath a translucent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1331");

        setContentView(ResUtil.getLayout("gallerel_center_kf_onlinel"));

        // When the extra is missing, url stays null, the placeholder block below is skipped, and
        // null is what gets loaded.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                LogUtil.i(TAG, url);

                // The sub-account id is URL-encoded so characters such as & or = cannot split the
                // query string. If encoding throws, for example on a null id, the raw value is
                // kept.
                String openId = (String) Extend.getInstance().callFunction("account", "getSubAccountId");
                try {
                    openId = URLEncoder.encode(openId, "UTF-8");
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }

                // Example: "...?id=__OPENID__&m=__MODEL__" with the id "a b" becomes
                // "...?id=a+b&m=" followed by the model. __IDFA__ and __IDFV__ are replaced with
                // empty text. If any step in the chain throws, such as replace receiving null, the
                // assignment never happens and url keeps all of its placeholders.
                url = url.replace("__APPNAME__", Extend.getInstance().getAppName())
                        .replace("__OPENID__", openId)
                        .replace("__MODEL__", Extend.getInstance().getModel())
                        .replace("__SYSTEMVERSION__", Extend.getInstance().getSystemVersion())
                        .replace("__IP__", Extend.getInstance().getIp())
                        .replace("__IMEI__", Extend.getInstance().getImei())
                        .replace("__OAID__", Extend.getInstance().getOaid())
                        .replace("__IDFA__", "")
                        .replace("__IDFV__", "")
                        .replace("__BIZCODE__", Extend.getInstance().getBizCode())
                        .replace("__UXPACKAGENO__", Extend.getInstance().getUxPackageNo())
                        .replace("__CPPAKCAGENO__", Extend.getInstance().getCpPackageNo())
                        .replace("__VERSIONNAME__", Extend.getInstance().getAppVersionName())
                ;
            } catch (Throwable e) {
                // Even a failure while logging is caught, so onCreate continues and still loads
                // the page.
                try {
                    LogUtil.errorDB(TAG, e);
                } catch (Throwable e1) {
                    LogUtil.errorDB(TAG, e1);
                }
            }
        }
        loadingView = findViewById(ResUtil.getId("gallerel_loading"));
        // Kept hidden until onPageStarted calls showLoading.
        loadingView.setVisibility(View.GONE);
        webView = findViewById(ResUtil.getId("gallerel_webview"));
        webView.setBackgroundColor(0);
        final WebSettings settings = webView.getSettings();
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

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A request that is still open is answered with null first, so it is closed before
                // the new callback takes its place.
                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                // createIntent builds the picker intent from the page's file-input parameters.
                Intent intent = fileChooserParams.createIntent();
                KFOnlineActivity.this.startActivityForResult(intent, requestCode);
                // Returning true tells the WebView that the app will answer filePathCallback later
                // through onActivityResult.
                return true;
            }
        });

        webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogHelper.log("onPageFinished-> ", url, TAG);
                // Hides the bar 250 ms after the page finishes.
                hideLoading();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogHelper.log("onPageStarted-> ", url, TAG);
                // Shows the bar and arms a 10-second fallback hide.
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
                // Only the HTTP status code of the failed response is logged.
                LogUtil.i(TAG, "onReceivedHttpError-> " + errorResponse.getStatusCode());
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
                // Forwards to the String overload so both WebView versions share one set of
                // routing rules.
                return this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.log("shouldOverrideUrlLoading-> ", url, TAG);

                try {
                    // Unlike KFActivity, every http(s) link stays in this WebView; returning true
                    // marks the navigation as handled.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                    // Other schemes go to the system with the component and selector cleared. If
                    // no app handles the intent, the throw is caught and false lets the WebView
                    // try the URL itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    KFOnlineActivity.this.startActivity(intent);
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
        webView.requestFocus();

        // Called after both clients are installed, with url after its placeholders have been
        // replaced.
        MyWebViewClient.loadUrlCheckConnect(url, webView);

    }

    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.removeCallbacks(hideLoadingRunnable);
        // Any pending hide is cancelled and the hide is reposted for 250 ms later; a second finish
        // restarts that wait.
        loadingView.postDelayed(hideLoadingRunnable, 250);
    }

    public void showLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // This is a 10-second fallback hide in case onPageFinished never arrives. Earlier posts
        // are not removed here; the next hideLoading or onDestroy clears them all.
        loadingView.postDelayed(hideLoadingRunnable, 10000);
    }


}
