/*
 * Shows the single web page named by the "url" extra, with an optional title taken from that
 * address's "title" query parameter; PrivacyActivity opens it for links that point away from its
 * own page. onCreate reads a flag through Extend to choose one of two layouts, parses the title,
 * configures the WebView and starts the load. onPause and onResume pass the lifecycle on to the
 * WebView, and onDestroy releases it. In this screen, links to other http or https addresses do
 * nothing, and links with other schemes go to an ACTION_VIEW intent.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.core.LogHelper;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.net.URL;
import java.net.URLDecoder;

public class ProtocolActivity extends UxBaseActivity implements View.OnClickListener{

    public WebView webView;
    /**
     * Set in onCreate from Extend; true selects gallerel_protocol_layout2. It stays false when the
     * call throws, which covers a null or non-Boolean result too.
     */
    public boolean fullProtocol = false;
    /**
     * url becomes null if the Intent has no "url" extra, and title stays empty unless the query
     * holds a title pair.
     */
    public String url = "",title="";

    public TextView titleView;

    @Override
    public void onClick(View view) {
        int back = ResUtil.getId("gallerel_back");
        int next = ResUtil.getId("gallerel_next");
        int id = view.getId();
        if(back == id){
            finish();
        }else if(next == id){
            Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1105");
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(webView!=null) {
            UIUtil.onDestroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public final void onPause() {
        // The WebView is paused before the superclass pause, and onResume below resumes it only
        // after the superclass resume.
        if(webView!=null) webView.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(webView!=null) webView.onResume();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            fullProtocol = (Boolean) Extend.getInstance().callFunction("data", "isFullProtocol");
        }catch(Throwable e){

        }

        Intent intent = getIntent();
        if(intent!=null){
            url = intent.getStringExtra("url");
            LogUtil.i(TAG, "UappUrl ： "+url);
            if(!TextUtils.isEmpty(url)){
                try{
                    URL uUrl = new URL(url);
                    String params = uUrl.getQuery();
                    if(!TextUtils.isEmpty(params)){
                        String[] tmps = params.split("&");
                        for (String tmp : tmps) {
                            String[] items = tmp.split("=");
                            if(items.length==2){
                                String key = URLDecoder.decode(items[0], "UTF-8");
                                String value = URLDecoder.decode(items[1], "UTF-8");
                                if("title".equals(key)){
                                    title = value;
                                }
                            }
                        }
                    }
                }catch (Throwable e){
                    LogUtil.errorDB(TAG, e);
                }
            }
        }

        int layoutId = ResUtil.getLayout("gallerel_protocol_layout");
        if(fullProtocol){
            layoutId = ResUtil.getLayout("gallerel_protocol_layout2");
        }

        setContentView(layoutId);

        titleView = findViewById(ResUtil.getId("gallerel_title"));
        ImageView logo = findViewById(ResUtil.getId("gallerel_logo_img"));
        if(logo!=null) logo.setVisibility(View.INVISIBLE);
        // titleView is used without a null check, so both layout variants must contain
        // gallerel_title.
        if(!TextUtils.isEmpty(title)){
            // titleView is used without a null check, so both layout variants must contain
            // gallerel_title.
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }else {
            titleView.setVisibility(View.GONE);
        }

        webView = findViewById(ResUtil.getId("gallerel_webview"));
        // enable hardware acceleration
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //渲染优化
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // This is a static setting, so it turns off content debugging for every WebView in the
        // process, not just this one.
        webView.setWebContentsDebuggingEnabled(false);
        //安全性优化
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.setBackgroundColor(0); // 设置背景色

        //滚动条控制
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false); // 关闭JS支持
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //其他细节操作
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        // The cached copy is used whenever one exists, even a stale one, and the network is tried
        // only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDefaultTextEncodingName("utf-8");

        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new MyWebViewClient(){
            @Override
            public void onPageFinished(WebView webView, String s) {
                LogHelper.log("onPageFinished:", s, ProtocolActivity.this.TAG);
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                LogHelper.log("onPageStarted: ", s, ProtocolActivity.this.TAG);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error stops the page from loading; the error is only logged.
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                LogUtil.w(ProtocolActivity.this.TAG,"onReceivedSslError-> "+sslError.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(ProtocolActivity.this.TAG, url);
                try{
                    if (url.startsWith("http:") || url.startsWith("https:")) {//默认当前界面跳转
                        if(TextUtils.isEmpty(ProtocolActivity.this.url)||url.equals(ProtocolActivity.this.url)) {
                            view.loadUrl(url);
                        }else{
                            return true;
                        }
                    }else {//其他scheme
                        Intent mIntent = new Intent( "android.intent.action.VIEW", Uri.parse(url));
                        startActivity( mIntent );
                        return true;
                    }
                    return true;
                }catch(Throwable e){
                    e.printStackTrace();
                }
                return false;
            }
        });
        webView.requestFocus();

        MyWebViewClient.loadUrlCheckConnect(url,webView);

        // The report is sent after the load has been requested, whether or not the page later
        // loads.
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1104");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Any animation pair passed in is replaced by 0, 0, so this screen opens and closes with
        // no transition.
        super.overridePendingTransition (0, 0);
    }

}
