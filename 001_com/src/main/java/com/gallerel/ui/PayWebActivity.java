/*
 * Hosts a payment web page from the intent's URL in a WebView and hands non-HTTP scheme links,
 * such as payment-app deep links, to other apps as intents. Meanwhile pollRunnable asks queryOrder
 * through Extend once a second for up to 31 rounds. On success it stores the result, and
 * openQueryPage opens PayQueryActivity in success mode and finishes this page. If the activity is
 * paused at that moment, onResume makes the hand-off instead. The close button and back finish
 * with RESULT_OK without a result page.
 */
package com.gallerel.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gallerel.common.RequestCode;
import com.gallerel.core.LogHelper;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

public class PayWebActivity extends UxBaseActivity {

    public WebView webView;
    public WebSettings webSettings;
    public ProgressBar progressBar;
    /**
     * Read from the "sdkOrderNo" extra; used by every poll query and passed on to the result page.
     */
    public String orderNo;
    public final String tag = "PayWebActivity";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent it = getIntent();
        final String url = it.getStringExtra("url");
        orderNo = it.getStringExtra("sdkOrderNo");
        // Layout and view ids are looked up by name at runtime. getIdentifier returns 0 for a
        // missing name, and findViewById then gives null.
        int resId = getResources().getIdentifier("gallerel_pay_webview", "layout", getPackageName());
        setContentView(resId);
        int progressBarId = getResources().getIdentifier("gallerel_progressBar", "id", getPackageName());
        progressBar = (ProgressBar) findViewById(progressBarId);
        int toNetId = getResources().getIdentifier("gallerel_to_net", "id", getPackageName());


        ImageButton btn = (ImageButton) findViewById(toNetId);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the starting payment URL outside this app, in whatever handles ACTION_VIEW
                // for it, such as a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        ImageView closeImg = (ImageView) findViewById(getResources().getIdentifier("gallerel_close", "id", getPackageName()));
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // RESULT_OK is sent whatever the payment state, so the caller cannot learn the
                // outcome from this result.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        int webViewId = getResources().getIdentifier("gallerel_web", "id", getPackageName());
        webView = (WebView) findViewById(webViewId);
        webSettings = webView.getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSaveFormData(true);
        webSettings.setDatabaseEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // The bar is hidden at 100 and otherwise shown with the current value, so it disappears
        // once a page has fully loaded.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                LogUtil.i(tag, "newProgress =" + newProgress);

                if (progressBar != null) {
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            }
        });

        // Both overloads route to handleExternalUrl: the string one for older API levels, the
        // request one for API 21 and up. A true result stops the WebView from loading the URL
        // itself.
        webView.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.log(" str url = ", url, tag);
                return PayWebActivity.handleExternalUrl(PayWebActivity.this, view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogHelper.log(" request url = ", url, tag);
                return PayWebActivity.handleExternalUrl(PayWebActivity.this, view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i(tag, "onPageStarted: " + System.currentTimeMillis());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(tag, "onPageFinished: " + System.currentTimeMillis());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The base WebViewClient cancels the load, so a page with a certificate error is
                // not shown; here it is only logged.
                super.onReceivedSslError(view, handler, error);
                LogUtil.w(PayWebActivity.class.getSimpleName(), "onReceivedSslError-> " + error.toString());
            }
            //当WebView接受来自服务器的认证请求时，应用程序接收到onReceivedClientCertRequest方法

            @TargetApi(21)
            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                // The base implementation cancels the request, so no client certificate is ever
                // sent.
                super.onReceivedClientCertRequest(view, request);
                LogUtil.i(tag, "onReceivedClientCertRequest:" + request.toString());

            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // super runs MyWebViewClient's handler, which swaps a failing remote main-frame
                // page for the offline page; this override only adds logging.
                super.onReceivedError(view, request, error);
                LogUtil.i(tag, "onReceivedError");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtil.i(tag, "error" + error.getErrorCode());
                    LogUtil.i(tag, "error" + error.getDescription());
                }
            }
        });
        webView.loadUrl(url);
        // The page load and the first poll start together; the first query goes out once the post
        // reaches the UI queue.
        webView.post(pollRunnable);
    }

    @Override
    public final void handleBack() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    public static boolean handleExternalUrl(final PayWebActivity activity, final WebView view, String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            if (url.endsWith(".apk")) {
                //处理普通的apk，比如内置浏览器下载的
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.startActivity(intent);
                return true;
            }
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector leaves the URI alone to pick the target app.
            intent.setComponent(null);
            intent.setSelector(null);
            activity.startActivityForResult(intent, RequestCode.PayWeb);
        } catch (Throwable e) {
            LogUtil.i(activity.tag, e.getMessage());
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin") || url.startsWith("wechat")) {
                //安装微信
                view.loadUrl("");
                String string = ResUtil.getString( "gallerel_wechat_not_install");
                new CustomDialog.Builder(activity).setContent(string).setCanBack(false)
                        .setSigleBtn(true).setListenerConfirm(new CustomDialog.onClickButton() {

                    @Override
                    public void onClick(View v) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }).build().show();
                return true;
            } else if (!url.startsWith("alipays:") && !url.startsWith("alipay")) {
                if (url.startsWith("upwrp:")) {
                    view.loadUrl("");
                    String string = ResUtil.getString( "gallerel_upwrp_not_install");
                    new CustomDialog.Builder(activity).setContent(string).setCanBack(false)
                            .setSigleBtn(true).setListenerConfirm(new CustomDialog.onClickButton() {
                        @Override
                        public void onClick(View v) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        }

                    }).build().show();
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Scripts stop while the page is hidden; onResume turns them back on.
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(false);
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        LogUtil.i(tag, "onDestroy now time: " + System.currentTimeMillis());
        // Queued poll ticks are removed before the WebView is torn down. Setting the field to null
        // makes later ticks and query callbacks skip it.
        if (webView != null) {
            webView.removeCallbacks(pollRunnable);
            UIUtil.onDestroyWebView(webView);
        }
        webView = null;
    }

    /**
     * Number of poll rounds run so far, checked against DEFAULT_VALUE.
     */
    public int pollCount = 0;
    /**
     * Set once a query succeeds; stops further rounds and, with queryResult, lets openQueryPage
     * proceed.
     */
    public boolean queryDone = false;
    /**
     * Product string from the successful query, passed to PayQueryActivity as paidResult.
     */
    public String queryResult = "";
    /**
     * True between onPause and onResume, so the result page is never started from the background.
     */
    public boolean paused = false;
    public final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // With pollCount running from 0 to 30 there are 31 rounds, about 31 seconds. After
            // that no tick is reposted and the page stays open without a result page.
            if (pollCount <= DEFAULT_VALUE && queryDone == false) {
                if (webView != null) {
                    // The next tick is posted before querying, so a slow query does not delay the
                    // once-a-second schedule.
                    webView.postDelayed(pollRunnable, 1000);
                    Extend.getInstance().callFunction("commom", "queryOrder",
                            orderNo, new UXNotifier() {
                                @Override
                                public void onSuccess(String product) {
                                    // Errors in the hand-off are printed instead of escaping into
                                    // Extend's callback.
                                    try {
                                        LogUtil.i(tag, "query succe " + orderNo);
                                        // 付款成功
                                        queryDone = true;
                                        queryResult = product;
                                        if (webView != null) {
                                            webView.removeCallbacks(pollRunnable);
                                        }
                                        openQueryPage();
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailed(String msg) {
                                }
                            });

                }
                // Counts the round even when webView is null. In that case no repost was made, so
                // polling ends.
                pollCount++;
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Any success that arrives now is held until onResume calls openQueryPage.
        paused = true;
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (webView!=null){
            webView.onResume();
        }
        if (webSettings != null) {
            // Undoes the script switch-off from onStop.
            webSettings.setJavaScriptEnabled(true);
        }
        LogUtil.i(tag, "onResume now time: " + System.currentTimeMillis());
        // Finishes a hand-off that a success arriving while paused had to defer; it does nothing
        // if no query has succeeded.
        openQueryPage();

    }


    public final void openQueryPage() {
        // Needs a successful query with a non-empty result and a visible activity; otherwise it
        // waits for a later call.
        if (!queryDone || TextUtils.isEmpty(queryResult)) {
            return;
        }
        if (paused) {
            return;
        }
        // The extra keys must match PayQueryActivity. showType 1 makes it show success at once
        // without querying again, and report the paid query's result.
        Intent it = new Intent(this, PayQueryActivity.class);
        it.putExtra("sdkOrderNod", orderNo);
        it.putExtra("showType", 1);
        it.putExtra("paidResult", queryResult);

        // The result page is started before this activity finishes, so it takes this page's place.
        startActivityForResult(it, RequestCode.PayWebQuery);
        webView.removeCallbacks(pollRunnable);
        UxBaseActivity.finishAllBaseActivity();
        finish();

    }

    /**
     * Highest poll round index: with pollCount <= 30 the poll runs 31 rounds.
     */
    private static final int DEFAULT_VALUE = 30;
}
