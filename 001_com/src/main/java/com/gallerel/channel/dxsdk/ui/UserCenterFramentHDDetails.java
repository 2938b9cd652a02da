/*
 * Shows an activity-details web page inside the user center and links it to native code. onCreate
 * reads the page URL from the arguments and takes an optional "title" query parameter from it.
 * initView sets up the WebView and exposes a "NativeObj" bridge. When the page calls that bridge
 * with an activity type and ID, getData asks the "commom" module for an activation code.
 * NativecallJsFunc then passes the result back to the page. Links to other pages open outside the
 * app, and onDestroy releases the WebView.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.MyWebViewClient;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.net.URL;
import java.net.URLDecoder;

public class UserCenterFramentHDDetails extends UserCenterBaseFrament {

    WebView gallerel_webview;

    /**
     * Holds the decoded "title" query value from the page URL; while it is empty, the default
     * title resource is used.
     */
    private String mTitleUrl = "";

    /**
     * activityType and activityID stay at -1 and "" until the page calls callNativeFunc, and both
     * are sent back to the page with each code.
     */
    private int activityType = -1;
    private String activityID = "";

    /**
     * The URL is stored in the arguments under "url", so a recreated fragment reads the same value
     * back in onCreate.
     */
    public static UserCenterFramentHDDetails newInstance(String url) {
        UserCenterFramentHDDetails newFragment = new UserCenterFramentHDDetails();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    private String myUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (null != bundle) {
            myUrl = bundle.getString("url");
        }
        LogUtil.i(TAG, "myUrl->" + myUrl);
        if (!TextUtils.isEmpty(myUrl)) {
            try {
                URL url1 = new URL(myUrl);
                String query = url1.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    String[] split = query.split("&");
                    for (String s : split) {
                        String[] split1 = s.split("=");
                        // Pairs without exactly one "=" are skipped. "a=b=c" splits into three
                        // parts, and "title=" splits into one because trailing empty strings are
                        // dropped.
                        if (split1.length == 2) {
                            String name = URLDecoder.decode(split1[0], "UTF-8");
                            String value = URLDecoder.decode(split1[1], "UTF-8");
                            if ("title".equals(name)) {
                                mTitleUrl = value;
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                LogUtil.errorDB(TAG, throwable);
            }
        }
    }

    @Override
    protected int getLayout() {
        return ResUtil.getLayout("gallerel_center_huodong_details");
    }

    @Override
    protected void updateView() {

    }

    @Override
    public void onClick(View v) {
        // The back button removes this frame from the host view, if there is one.
        if (v.getId() == ResUtil.getId("gallerel_back")) {
            if (mMainView != null) {
                mMainView.removeFrame(this);
            }
        }
    }

    /**
     * Calls the page's global NativecallJsFunc with three single-quoted string arguments. It does
     * nothing once the WebView has been released.
     */
    private void NativecallJsFunc(String code) {
        if (gallerel_webview == null) {
            return;
        }
        String format = String.format("javascript:NativecallJsFunc('%s','%s','%s')", activityType,
                toJsLiteral(activityID), toJsLiteral(code));
        LogUtil.i(TAG, "NativecallJsFunc: " + format);
        gallerel_webview.loadUrl(format);
    }

    private static String toJsLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    private void getData() {
        if (gallerel_webview == null) {
            return;
        }
        // isMy is true only for type 4. It is sent along with the activity ID to
        // getActivityActivationCode.
        boolean isMy = activityType == 4;
        Extend.getInstance().callFunction("commom", "getActivityActivationCode", isMy, activityID, new Notifier() {
            @Override
            public void onSuccess(String s) {
                NativecallJsFunc(s);
            }

            // On failure the token-invalid handling runs first. The page is then still called,
            // with an empty code, so it gets an answer either way.
            @Override
            public void onFailed(ErrorInfo error) {
                DxSdk.getInstance().ShowTokenInvalid(getActivity(), error, true);
                NativecallJsFunc("");
            }
        });
    }

    @Override
    protected void initView() {
        LogUtil.i(TAG, "initView: " + myUrl);
        bindClick("gallerel_back");
        UserCenterTitleView gallerel_title_view = (UserCenterTitleView) getView().findViewById(ResUtil.getId("gallerel_title_view"));
        gallerel_title_view.setTitle(ResUtil.getString("gallerel_activity_detail"));
        // A title from the URL replaces the default title resource that was set just above.
        if (!TextUtils.isEmpty(mTitleUrl)) {
            gallerel_title_view.setTitle(mTitleUrl);
        }
        gallerel_webview = (WebView) getView().findViewById(ResUtil.getId("gallerel_webview"));
        // The page reaches this object as NativeObj.callNativeFunc(typeText, id).
        gallerel_webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callNativeFunc(String activityTypeText, String activityId) {
                LogUtil.i(TAG, "js 调用安卓: " + activityTypeText);
                // The ID is stored before the type is parsed. If the type is not numeric, the
                // error is logged, the previous type is kept and getData is not called.
                activityID = activityId;
                try {
                    activityType = Integer.parseInt(activityTypeText);
                    getData();
                } catch (Throwable throwable) {
                    LogUtil.e(TAG, throwable.getMessage());
                }
            }

        }, "NativeObj");

        gallerel_webview.setBackgroundColor(0);
        WebSettings settings = gallerel_webview.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setJavaScriptEnabled(true);
        gallerel_webview.getSettings().setDomStorageEnabled(true);
        gallerel_webview.getSettings().setDatabaseEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放。大视图模式
        settings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题

        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);

        // LOAD_NO_CACHE makes every load fetch from the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //加载图片
        settings.setLoadsImagesAutomatically(true);
        //设置编码格式
        settings.setDefaultTextEncodingName("utf-8");
        gallerel_webview.setWebChromeClient(new WebChromeClient());
        gallerel_webview.setWebViewClient(new MyWebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogUtil.i(TAG, " request url = " + url);
                return shouldOverrideUrlLoading(view, url);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, url);
                try {
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        // 只有本页地址在 WebView 内加载，其余交给外部浏览器
                        if (myUrl.equals(url)) {
                            view.loadUrl(url);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            getActivity().startActivity(intent);
                        }
                        return true;
                    }
                    // Non-HTTP schemes are also handed to the system with ACTION_VIEW and are
                    // never loaded in the WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(intent);
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                LogUtil.i(TAG, "onPageStarted: " + myUrl);
                // The loading indicator follows each page load: it is shown on start and hidden in
                // onPageFinished.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                LogUtil.i(TAG, "onPageFinished: " + myUrl);
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e(TAG, "onReceivedError: " + error.toString());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.e(TAG, "onReceivedHttpError: " + errorResponse.toString());
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // cancel() stops the load on an SSL error before the superclass and the log see
                // it.
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                LogUtil.w(TAG, "onReceivedSslError-> " + sslError.toString());
            }
        });
        LogUtil.i(TAG, "myUrl->" + myUrl);
        gallerel_webview.requestFocus();
        // The first load of myUrl goes through MyWebViewClient's static helper rather than a
        // direct loadUrl.
        MyWebViewClient.loadUrlCheckConnect(myUrl, gallerel_webview);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is set to null after release, so later bridge or network callbacks return
        // early in getData and NativecallJsFunc.
        if (gallerel_webview != null) {
            UIUtil.onDestroyWebView(gallerel_webview);
            gallerel_webview = null;
        }
    }

}
