/*
 * Shows a customer service web page inside a WebView and links it to native screens. After
 * initView sets up the WebView, getData fetches the service configuration as a JSON string.
 * initLoadUrl builds the home URL from that string and loads it. Each time a page finishes
 * loading, NativecallJsFunc passes part of the same configuration into the page, followed by the
 * unread work-order list. Links that differ from the home URL are sent by their module query value
 * to a form frame or to KFOnlineActivity. A file chooser callback is held in uploadMessage until
 * onActivityResult answers it.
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gallerel.common.MsgController;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.KFOnlineActivity;
import com.gallerel.ui.MyWebViewClient;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.Base64Util;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user center frame whose back button removes it from the host view and whose content is fully
 * driven by the WebView below.
 */
public class UserCenterFramentKF extends UserCenterBaseFrament {

    /**
     * Bound to the main looper so that work from callNativeCloseListFunc, which the WebView calls
     * on its own background thread, can be posted to the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    WebView gallerel_webview;

    /**
     * Raw JSON from queryContactcustomerConfig, holding homeUrl, module, onlineUrl and content. It
     * stays null until getData succeeds, and until then initLoadUrl and NativecallJsFunc return
     * without doing anything.
     */
    private String showMsg;
    //客服地址
    String urlKf;

    /**
     * False from onPageStarted until onPageFinished, so JavaScript is only pushed into a page that
     * has finished loading.
     */
    private boolean isFinish;

    @Override
    protected int getLayout() {
        return ResUtil.getLayout("gallerel_center_kf");
    }

    @Override
    public void onClick(View v) {
        // Without a host view the click is ignored and the frame stays.
        if (v.getId() == ResUtil.getId("gallerel_back")) {
            if (mMainView != null) {
                mMainView.removeFrame(this);
            }
        }
    }

    @Override
    protected void updateView() {

    }

    private void initLoadUrl() {
        if (gallerel_webview == null) {
            return;
        }
        if (TextUtils.isEmpty(showMsg)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(showMsg);
            String homeUrl = jsonObject.optString("homeUrl");
            if (!TextUtils.isEmpty(homeUrl)) {
                if (homeUrl.indexOf("?") > 0) {
                    homeUrl = homeUrl + "&type=2";
                } else {
                    homeUrl = homeUrl + "?type=2";
                }
                try {
                    //是否横屏
                    boolean isLand = (boolean) Extend.getInstance().callFunction("channel", "getOrientation");
                    homeUrl =homeUrl + "&isLand=" + isLand;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Saved before loading so that shouldOverrideUrlLoading can recognise the home
                // page and load it in place instead of routing it.
                urlKf = homeUrl;
                LogUtil.i(TAG, "urlKf-> " + urlKf);
                MyWebViewClient.loadUrlCheckConnect(urlKf, gallerel_webview);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Matched in onActivityResult to tell the file chooser result apart from other activity
     * results.
     */
    private int fileChooserRequestCode = 0x386;
    /**
     * Gets the unread work orders as a List through Extend, wraps them in a JSONArray and pushes
     * them to the page. Any failure is only logged.
     */
    private void updateRedPoint() {
        try {
            JSONArray unreadWorkOrderArray = null;
            List list = (List) Extend.getInstance().callFunction("officialandriod", "getUnreadWorkOrders");
            unreadWorkOrderArray = new JSONArray(list);
            NativecallJsFuncRedPoint(unreadWorkOrderArray);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * The guards require a WebView, a loaded configuration and a finished page. Because
     * onPageFinished calls this method, it runs again after every page load, including in-page
     * navigations.
     */
    private void NativecallJsFunc() {
        if (gallerel_webview == null) {
            return;
        }
        if (TextUtils.isEmpty(showMsg)) {
            return;
        }
        if (!isFinish) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(showMsg);
            String module = jsonObject.optString("module");
            String onlineUrl = jsonObject.optString("onlineUrl");
            // optString returns "" for a missing key, so all three fields are always present in
            // the data sent to the page.
            String content = jsonObject.optString("content");

            JSONObject data = new JSONObject();
            data.put("customerService_onlineUrl", onlineUrl);
            data.put("customerService_content", content);
            data.put("customerService_module", module);

            // Base64 output contains no quotes or backslashes, so it can sit inside the
            // single-quoted JavaScript argument without escaping. Only the default charset of
            // getBytes decides the encoded bytes.
            String base64encoded = Base64Util.getEncoder().encodeToString(data.toString().getBytes());
            String url = String.format("javascript:NativecallJsFunc('%s')", base64encoded);
            LogUtil.i(TAG, "NativecallJsFunc: " + url);
            gallerel_webview.loadUrl(url);

            // The red-point list is sent after the configuration call, so each finished load
            // refreshes both.
            updateRedPoint();

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    private void NativecallJsFuncRedPoint(JSONArray ids) {
        if (gallerel_webview == null) {
            return;
        }
        // The array is turned into text by DxUtil and placed as is inside the quoted JavaScript
        // argument.
        String url = String.format("javascript:NativecallJsFuncRedPoint('%s')", DxUtil.convertJsonArrayToString(ids));
        LogUtil.i(TAG, "NativecallJsFuncRedPoint: " + url);
        gallerel_webview.loadUrl(url);
    }

    @Override
    public void doMsg(int what, Object msg) {
        super.doMsg(what, msg);
        switch (what) {
            // The message object must be the JSONArray of work-order ids. A failed cast is caught,
            // so other message types sent with this code are ignored.
            case MsgController.MSG_UPDATE_WORK_ORDER_STATUS: {
                try {
                    NativecallJsFuncRedPoint((JSONArray) msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            break;
            default: {
            }
        }
    }

    /**
     * An asynchronous request. Both callbacks remove the loading indicator, and only onSuccess
     * stores the configuration and triggers the first page load.
     */
    private void getData() {
        if (gallerel_webview == null) {
            return;
        }

        Extend.getInstance().callFunction("commom", "queryContactcustomerConfig", new Notifier() {

            @Override
            public void onSuccess(String msg) {
                UIUtil.removeLoading();
                showMsg = msg;
                initLoadUrl();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UIUtil.removeLoading();
                DxSdk.getInstance().ShowTokenInvalid(getActivity(), errorInfo, true);
                // On a network failure it retries whatever urlKf was last built, through the
                // connection-checking loader.
                if (errorInfo.code.equals(ErrorCode.NETWORK_REQUEST_FAIL.getCode())) {
                    MyWebViewClient.loadUrlCheckConnect(urlKf, gallerel_webview);
                }
            }

        });
    }

    private String getModule(String url) {
        String module = "";
        if (TextUtils.isEmpty(url)) {
            return module;
        }
        try {
            URL u = new URL(url);
            String query = u.getQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] params = query.split("&");
                for (String param : params) {
                    String[] pair = param.split("=");
                    if (pair.length == 2) {
                        String key = URLDecoder.decode(pair[0], "UTF-8");
                        String value = URLDecoder.decode(pair[1], "UTF-8");
                        if ("module".equals(key)) {
                            module = value;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return module;
    }

    /**
     * The file chooser callback that is still pending. Only one is kept at a time. A newer request
     * first answers the older one with null, so the page does not wait forever.
     */
    public ValueCallback<Uri[]> uploadMessage;

    @Override
    protected void initView() {
        bindClick("gallerel_back");
        UserCenterTitleView title = (UserCenterTitleView) getView().findViewById(ResUtil.getId("gallerel_title_view"));
        title.setTitle(ResUtil.getString("gallerel_service"));

        gallerel_webview = (WebView) getView().findViewById(ResUtil.getId("gallerel_webview"));
        gallerel_webview.setBackgroundColor(0);
        WebSettings webSettings1 = gallerel_webview.getSettings();
        webSettings1.setAllowUniversalAccessFromFileURLs(false);
        webSettings1.setAllowFileAccessFromFileURLs(false);
        webSettings1.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // JavaScript has to be enabled for the NativecallJsFunc calls and for the NativeObj
        // interface to work.
        webSettings1.setJavaScriptEnabled(true);
        gallerel_webview.getSettings().setDomStorageEnabled(true);//设置适应Html5的一些方法
        gallerel_webview.getSettings().setDatabaseEnabled(true);
        webSettings1.setPluginState(WebSettings.PluginState.ON);
        webSettings1.setUseWideViewPort(false);
        webSettings1.setLoadWithOverviewMode(false);
        webSettings1.setSupportZoom(false);//是否可以缩放，默认true
        webSettings1.setBuiltInZoomControls(true);//是否显示缩放按钮，默认false
        // Cached responses are used even when they have expired, and the network is used only when
        // nothing is cached.
        webSettings1.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings1.setAllowFileAccess(true);
        webSettings1.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings1.setLoadsImagesAutomatically(true);
        webSettings1.setDefaultTextEncodingName("utf-8");

        gallerel_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                uploadMessage = filePathCallback;
                // Returning true below means this code owns filePathCallback and must answer it.
                // onActivityResult does that.
                Intent intent = fileChooserParams.createIntent();
                startActivityForResult(intent, fileChooserRequestCode);
                return true;
            }
        });
        gallerel_webview.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogUtil.i(TAG, " request url = " + url);
                // The request-based overload sends every navigation through the string overload so
                // both follow the same routing.
                return this.shouldOverrideUrlLoading(view, url);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "shouldOverrideUrlLoading-> " + url);
                try {
                    if ((url.startsWith("http:") || url.startsWith("https:"))) {
                        // The home page, or any http(s) URL when urlKf is not yet known, loads in
                        // this WebView. Any other URL is routed by its module value: "2" adds a
                        // form frame, "1" opens KFOnlineActivity, and any other value is dropped.
                        // All these cases return true, so the WebView itself never navigates.
                        if ((TextUtils.isEmpty(urlKf) || url.equals(urlKf))) {
                            view.loadUrl(url);
                        } else {
                            LogUtil.i(TAG, "online url = " + url);
                            String module = getModule(url);
                            LogUtil.i(TAG, "getModule = " + module);
                            if (!TextUtils.isEmpty(module)) {
                                if ("2".equals(module)) {
                                    if(mMainView!=null){
                                        UserCenterFramenForm form = UserCenterFramenForm.newInstance(url);
                                        mMainView.addFrame(form);
                                    }

                                } else if ("1".equals(module)) {
                                    Intent intent = new Intent(getActivity(), KFOnlineActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                }
                            }
                        }
                        return true;
                    } else {
                        //其他的URL则会开启一个Acitity然后去调用系统的应用处理该URL
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // Other schemes go to an external app. If no app can handle the intent,
                        // the exception is caught and false lets the WebView try the URL itself.
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView web, String url, Bitmap bitmap) {
                super.onPageStarted(web, url, bitmap);
                LogUtil.i(TAG, "onPageStarted-> " + url);
                isFinish = false;
                // The loading indicator stays up until onPageFinished hides it.
                showLoading();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                LogUtil.i(TAG, "onPageFinished-> " + url);
                hideLoading();
                isFinish = true;
                // The page has finished loading, so its JavaScript functions can now receive the
                // configuration.
                NativecallJsFunc();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The error object is serialised with Gson only so it can be logged.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String jsonData = gson.toJson(error);
                LogUtil.e(TAG, "onReceivedError-> " + jsonData);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String jsonData = gson.toJson(errorResponse);
                LogUtil.e(TAG, "onReceivedHttpError code-> " + errorResponse.getStatusCode());
                LogUtil.e(TAG, "onReceivedHttpError 2-> " + jsonData);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load of a page whose certificate failed validation. The
                // error is then only logged.
                handler.cancel();	// 拒绝无效证书
                super.onReceivedSslError(view, handler, error);
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String jsonData = gson.toJson(error);
                LogUtil.e(TAG, "onReceivedSslError-> " +jsonData);
            }
        });
        gallerel_webview.requestFocus();
        // Exposed to page scripts as the global NativeObj. Only methods marked
        // @JavascriptInterface can be called from JavaScript.
        gallerel_webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callNativeCloseListFunc(String arg) {
                LogUtil.i(TAG, "callNativeCloseListFunc " + arg);
                handler.post(new Runnable() {
                    public void run() {
                    }
                });
            }
        }, "NativeObj");

        // Called last because its success callback loads into the WebView, which must already have
        // its settings and clients.
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == fileChooserRequestCode) {
            if (uploadMessage == null) return;
            // parseResult gives null when the chooser is cancelled, which tells the page that no
            // file was picked.
            uploadMessage.onReceiveValue(android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.gallerel_webview != null) {
            // Clearing the field makes the null checks in initLoadUrl and NativecallJsFuncRedPoint
            // turn late callbacks and messages into no-ops.
            UIUtil.onDestroyWebView(this.gallerel_webview);
            this.gallerel_webview=null;
        }
    }

}
