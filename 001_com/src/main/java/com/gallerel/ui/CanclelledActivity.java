package com.gallerel.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallerel.core.LogHelper;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class CanclelledActivity extends UxBaseActivity implements View.OnClickListener {
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.TAG = this.getClass().getSimpleName();
        this.setContentView(ResUtil.getLayout("gallerel_canclelled_layout"));
        LogUtil.i(this.TAG, "webUrl-> " + this.webUrl);

        try {
            this.webUrl = (String)Extend.getInstance().callFunction("sdkconfig", "getUrlWucp");
            this.uacaUrl = (String)Extend.getInstance().callFunction("sdkconfig", "getUrlUaca");
            LogUtil.i(this.TAG, "协议->" + this.uacaUrl);
            LogUtil.i(this.TAG, "webUrl->" + this.webUrl);
            // Only a non-empty base address gets parameters. Any exception in the calls below,
            // such as a null string reaching URLEncoder.encode, is caught at the end and leaves
            // webUrl as built so far.
            if (!TextUtils.isEmpty(this.webUrl)) {
                String jsonStr = (String)Extend.getInstance().callFunction("commom", "getCancellationStr");
                LogUtil.i(this.TAG, "getCancellationStr->" + jsonStr);
                String params = "";

                try {
                    params = URLEncoder.encode(jsonStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (this.webUrl.indexOf("?") > 0) {
                    this.webUrl = this.webUrl + "&params=" + params;
                } else {
                    this.webUrl = this.webUrl + "?params=" + params;
                }

                // The device ID is appended exactly as returned, while params, url, token and
                // uacaUrl are each percent-encoded first.
                this.webUrl = this.webUrl + "&X-Device-ID=" + (String)Extend.getInstance().callFunction("data", "getDeveiceId");
                LogUtil.i(this.TAG, "encoded params->  " + params);
                String token = (String)Extend.getInstance().callFunction("account", "getAccessTokenSub");
                String callbackUrl = (String)Extend.getInstance().callFunction("commom", "getCancellationUrl");

                try {
                    callbackUrl = URLEncoder.encode(callbackUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                this.webUrl = this.webUrl + "&url=" + callbackUrl;

                try {
                    token = URLEncoder.encode(token, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                this.webUrl = this.webUrl + "&token=" + token;
                String xlink = this.uacaUrl;

                try {
                    xlink = URLEncoder.encode(xlink, "UTF-8");
                    LogUtil.i(this.TAG, "uacaUrl final->" + xlink);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                this.webUrl = this.webUrl + "&uacaUrl=" + xlink;
                LogUtil.i(this.TAG, "webUrl final->" + maskToken(this.webUrl));
            }
        } catch (Throwable e) {
            LogUtil.errorDB(this.TAG, e);
        }

        TextView titleTv = this.findViewById(ResUtil.getId("gallerel_title"));
        this.wv = this.findViewById(ResUtil.getId("gallerel_webview"));
        this.wv.setVerticalScrollBarEnabled(false);
        this.wv.setHorizontalScrollBarEnabled(false);
        this.wv.setBackgroundColor(0);
        WebSettings settings = this.wv.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        // Compatibility mode lets an https page load some http subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setCacheMode(1);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        this.wv.setWebChromeClient(new WebChromeClient());
        this.wv.setWebViewClient(new MyWebViewClient() {
            public void onPageFinished(WebView view, String url) {
                LogHelper.log("onPageFinished:", maskToken(url), CanclelledActivity.this.TAG);
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogHelper.log("onPageStarted: ", maskToken(url), CanclelledActivity.this.TAG);
                super.onPageStarted(view, url, favicon);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(CanclelledActivity.this.TAG,url);

                try {
                    // Non-web schemes go straight to an ACTION_VIEW intent. If that throws, for
                    // example when no app handles the scheme, the method returns false and the
                    // WebView loads the URL itself.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        CanclelledActivity.this.startActivity(intent);
                        return true;
                    } else if (!CanclelledActivity.this.webUrl.equals(url)) {
                        boolean isTimeOut = false;
                        if (!TextUtils.isEmpty(url)) {
                            isTimeOut = url.startsWith("https://close");
                            LogUtil.i(CanclelledActivity.this.TAG, "isTimeOut->" + isTimeOut);
                        }

                        if (isTimeOut) {
                            LogUtil.i(CanclelledActivity.this.TAG, "页面停留时间过长");
                            CanclelledActivity.this.finish();
                            return true;
                        }

                        if (CanclelledActivity.openProtocolIfMatched(CanclelledActivity.this, url)) {
                            return true;
                        }

                        // Any other web URL counts as success: the screen finishes and
                        // cancellationSucc is called, and control still reaches view.loadUrl
                        // below.
                        LogUtil.i(CanclelledActivity.this.TAG, "url 变更拉，注销成功");
                        CanclelledActivity.this.finish();
                        Extend.getInstance().callFunction("commom", "cancellationSucc");
                    }

                    view.loadUrl(url);
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
        this.wv.requestFocus();
        LogUtil.i(this.TAG, "webUrl== " + maskToken(this.webUrl));
        MyWebViewClient.loadUrlCheckConnect(this.webUrl,this.wv);
    }

    // 日志中隐藏 token 参数的值
    private static String maskToken(String url) {
        return url == null ? null : url.replaceAll("([?&]token=)[^&]*", "$1***");
    }

    /**
     * Compares the percent-decoded navigation URL with uacaUrl as configured, so a link in either
     * plain or encoded form matches. On a match, ProtocolActivity receives the original, undecoded
     * url. An empty or null uacaUrl, no match, or any exception returns false.
     */
    public static boolean openProtocolIfMatched(CanclelledActivity activity, String url) {
        if (!TextUtils.isEmpty(activity.uacaUrl)) {
            LogUtil.i(activity.TAG, "uacaUrl-> " + activity.uacaUrl);
            LogHelper.log("jsurl-> ", url, activity.TAG);

            try {
                String jsurlDec = "";

                try {
                    jsurlDec = URLDecoder.decode(url, "UTF-8");
                    LogUtil.i(activity.TAG, "jsurlDec->" + jsurlDec);
                    if (activity.uacaUrl.equals(jsurlDec)) {
                        LogUtil.i(activity.TAG, "url 跳注销协议拉");
                        Intent intent = new Intent(activity, ProtocolActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                        return true;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                LogUtil.errorDB(activity.TAG, e);
            }
        }

        return false;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (ResUtil.getId("gallerel_back") == id) {
            this.finish();
        }

    }

    /**
     * Pause and resume are forwarded so the WebView suspends and restarts its own processing along
     * with the activity.
     */
    public final void onPause() {
        if (this.wv != null) {
            this.wv.onPause();
        }

        super.onPause();
    }

    public final void onResume() {
        super.onResume();
        if (this.wv != null) {
            this.wv.onResume();
        }

    }

    public final void onDestroy() {
        super.onDestroy();
        // The field is cleared after teardown, so a second call does nothing.
        if (this.wv != null) {
            UIUtil.onDestroyWebView(this.wv);
            this.wv = null;
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(0, 0);
    }

    /**
     * webUrl holds the final built address that shouldOverrideUrlLoading compares against. uacaUrl
     * left empty or null turns openProtocolIfMatched into a plain false.
     */
    public WebView wv;
    public String uacaUrl = "";
    public String webUrl = "";
}
