/*
 * Shows one web page in a WebView under a title bar. The launching Intent supplies the URL, the
 * title and the screen orientation, and tapping the back control closes the page. onCreate sets up
 * the layout, the WebView settings and an anonymous MyWebViewClient, then hands the URL to
 * MyWebViewClient.loadUrlCheckConnect. The client keeps http and https links inside the WebView,
 * sends every other scheme to an ACTION_VIEW intent and cancels pages with SSL errors. The
 * bug5497Workaround object is attached in onCreate, gets addLis called after each finished page
 * and has its listener removed in onDestroy.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallerel.core.LogHelper;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

public class CommonWebActivity extends UxBaseActivity implements View.OnClickListener {
    /**
     * Assigned in onCreate and set to null in onDestroy, after UIUtil.onDestroyWebView has run on
     * it.
     */
    public WebView webView;

    public String url = "";
    public String title = "";
    public AndroidBug5497Workaround bug5497Workaround = new AndroidBug5497Workaround();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (ResUtil.getId("gallerel_back") == id) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so the flag is already false while the base activity sets
        // itself up.
        isFull = false;
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // getStringExtra returns null for a missing extra, so url and title can become null
            // instead of the empty defaults.
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
            // Without an Orientation extra the page is locked to portrait.
            int orientation = getIntent().getIntExtra("Orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setRequestedOrientation(orientation);
        }
        setContentView(ResUtil.getLayout("gallerel_protocol_layout2"));
        bug5497Workaround.assistActivity(this);
        TextView tv_title = (TextView) findViewById(ResUtil.getId("gallerel_title"));
        tv_title.setText(title);

        webView = (WebView) findViewById(ResUtil.getId("gallerel_webview"));
        // Colour 0 is fully transparent, so the layout behind the WebView shows through.
        webView.setBackgroundColor(0);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(true);
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setDatabaseEnabled(true);
        set.setPluginState(WebSettings.PluginState.ON);
        set.setUseWideViewPort(false);
        set.setLoadWithOverviewMode(false);
        set.setSupportZoom(false);
        set.setBuiltInZoomControls(true);
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        set.setAllowFileAccess(true);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setLoadsImagesAutomatically(true);
        set.setDefaultTextEncodingName("utf-8");

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LogHelper.log("onPageFinished:", url, TAG);
                super.onPageFinished(view, url);
                // Runs after each finished load, so addLis is called once per page, not once per
                // activity.
                bug5497Workaround.addLis(webView);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogHelper.log("onPageStarted: ", url, TAG);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, url);
                try {
                    // The prefix test is case-sensitive, so only lower-case http: and https: stay
                    // in this WebView. A tel: or mailto: link, for example, falls through to the
                    // intent below.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;

                    }
                    Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Component and selector are cleared so the system resolves the intent only by
                    // its action, the browsable category and the data URI.
                    intent.setComponent(null);
                    intent.setSelector(null);
                    startActivity(intent);
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops loading the page with the bad certificate instead
                // of proceeding.
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
                LogUtil.w(TAG, "onReceivedSslError-> " + error.toString());
            }
        });
        webView.requestFocus();
        MyWebViewClient.loadUrlCheckConnect(url, webView);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        UIUtil.onDestroyWebView(webView);
        webView = null;
        // The workaround's listener is removed before the reference is dropped.
        if (bug5497Workaround != null) {
            bug5497Workaround.removeOnGlobalLayoutListener();
            bug5497Workaround = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
