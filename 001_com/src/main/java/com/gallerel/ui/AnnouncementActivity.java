/*
 * Shows an announcement page in a WebView. The page address comes from the intent extra "url", the
 * title bar shows a fixed label, and links with non-web schemes are handed to other apps. onCreate
 * parses the address's query for a title, inflates the layout, configures the WebView and its
 * client, and then loads the address through MyWebViewClient.loadUrlCheckConnect. onDestroy
 * releases the WebView.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.core.LogHelper;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.net.URL;
import java.net.URLDecoder;

public class AnnouncementActivity extends UxBaseActivity implements View.OnClickListener{

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getIntent() != null) {
            this.myUrl = this.getIntent().getStringExtra("url");

            try {
                LogUtil.i(this.TAG, "myUrl->" + this.myUrl);
                // A missing extra gives null, which TextUtils.isEmpty treats like an empty string,
                // so parsing is skipped. A malformed URL throws, and the error is only logged.
                if (!TextUtils.isEmpty(this.myUrl)) {
                    try {
                        URL url = new URL(this.myUrl);
                        String queryString = url.getQuery();

                        if (!TextUtils.isEmpty(queryString)) {
                            String[] queryParams = queryString.split("&");

                            for (String queryParam : queryParams) {
                                // Only pairs that split into exactly two parts are used.
                                // title=A%20B decodes to "A B", but a=b=c, a bare flag, or title=
                                // (split drops the trailing empty part) are skipped. A later title
                                // pair overrides an earlier one.
                                String[] keyValue = queryParam.split("=");
                                if (keyValue.length == 2) {
                                    String key = URLDecoder.decode(keyValue[0], "UTF-8");
                                    String value = URLDecoder.decode(keyValue[1], "UTF-8");
                                    if ("title".equals(key)) {
                                        this.title = value;
                                    }
                                }
                            }
                        }

                    } catch (Throwable throwable) {
                        LogUtil.errorDB(this.TAG, throwable);
                    }
                }
            } catch (Throwable th) {
                LogUtil.errorDB(this.TAG, th);
            }
        }

        this.setContentView(ResUtil.getLayout("gallerel_protocol_layout"));
        this.titleTv = this.findViewById(ResUtil.getId("gallerel_title"));
        ImageView imglogo = this.findViewById(ResUtil.getId("gallerel_logo_img"));
        ImageView backwhite = this.findViewById(ResUtil.getId("gallerel_back"));
        imglogo.setVisibility(View.GONE);
        backwhite.setVisibility(View.GONE);
        //公告
        this.title ="公告";
        if (!TextUtils.isEmpty(this.title)) {
            this.titleTv.setText(this.title);
            this.titleTv.setVisibility(View.VISIBLE);
        } else {
            this.titleTv.setVisibility(View.INVISIBLE);
            imglogo.setVisibility(View.VISIBLE);
        }

        this.wv = this.findViewById(ResUtil.getId("gallerel_webview"));
        // Color 0 is fully transparent, so the layout behind the WebView shows through.
        this.wv.setBackgroundColor(0);
        this.wv.setVerticalScrollBarEnabled(false);
        this.wv.setHorizontalScrollBarEnabled(false);
        WebSettings seting = this.wv.getSettings();
        seting.setJavaScriptEnabled(true);
        seting.setDomStorageEnabled(true);
        seting.setDatabaseEnabled(true);
        seting.setPluginState(WebSettings.PluginState.ON);
        seting.setUseWideViewPort(false);
        seting.setLoadWithOverviewMode(false);
        seting.setSupportZoom(false);
        seting.setBuiltInZoomControls(true);
        // Mode 1 is WebSettings.LOAD_CACHE_ELSE_NETWORK: cached content is used even when stale,
        // and the network is used only on a cache miss.
        seting.setCacheMode(1);
        seting.setAllowFileAccess(false);
        seting.setJavaScriptCanOpenWindowsAutomatically(true);
        seting.setLoadsImagesAutomatically(true);
        seting.setDefaultTextEncodingName("utf-8");
        this.wv.setWebChromeClient(new WebChromeClient());

        this.wv.setWebViewClient(new MyWebViewClient() {
            public void onPageFinished(WebView view, String url) {
                LogHelper.log("onPageFinished:", url, AnnouncementActivity.this.TAG);
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogHelper.log("onPageStarted: ", url, AnnouncementActivity.this.TAG);
                super.onPageStarted(view, url, favicon);
            }
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(AnnouncementActivity.this.TAG, url);

                try {
                    // Non-web schemes open through an ACTION_VIEW intent limited to the BROWSABLE
                    // category, with component and selector cleared, so the system picks a handler
                    // from action, category and data. If no handler exists, startActivity throws,
                    // the catch returns false, and the WebView handles the URL itself.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        AnnouncementActivity.this.startActivity(intent);
                        return true;
                    } else {
                        // http and https pages load in this same WebView, and returning true keeps
                        // the WebView from also loading the URL on its own.
                        view.loadUrl(url);
                    }

                    return true;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return false;
                }
            }
        });
        this.wv.requestFocus();
        MyWebViewClient.loadUrlCheckConnect(this.myUrl,this.wv);
    }


    public void onClick(View view) {
        int id = view.getId();
        if (ResUtil.getId("gallerel_next") == id) {
            this.finish();
        } else if (ResUtil.getId("gallerel_back") == id) {
            this.finish();
        }
    }

    public final void onDestroy() {
        super.onDestroy();
        // super runs first, then UIUtil tears the WebView down and the field is cleared.
        UIUtil.onDestroyWebView(this.wv);
        this.wv = null;
    }

    /**
     * Every transition requested through this activity is replaced by 0, 0, so opening and closing
     * it play no animation.
     */
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }

    public TextView titleTv;
    public WebView wv;
    public String myUrl = "";
    public String title = "";
}
