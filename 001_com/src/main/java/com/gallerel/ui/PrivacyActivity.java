/*
 * Shows a privacy consent page in a WebView and reports whether the user accepted it. onCreate
 * reads the page address and showType from the launching Intent, sets the screen orientation from
 * a value fetched through Extend, and schedules initView on the main looper. initView builds the
 * layout, configures the WebView and its link handling, and starts the page load through
 * MyWebViewClient.loadUrlCheckConnect. onClick turns the read, agree and refuse buttons into a
 * report call through Extend followed by finish, a callback on the static privacyNotifier, or an
 * application exit. Links to other web addresses open in ProtocolActivity.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.gallerel.core.LogHelper;
import com.gallerel.core.UXImpl;
import com.gallerel.notifier.PrivacyNotifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SPUtil;
import com.gallerel.util.ToastUtil;

/**
 * Privacy consent screen. showType picks the layout (1 shows gallerel_type1, any other value shows
 * gallerel_type2), and the agree or refuse choice is reported through privacyNotifier.
 */
public class PrivacyActivity extends UxBaseActivity implements View.OnClickListener {
    /**
     * Shared by the logo tap counter in onClick: lastClickTime holds the previous tap time in
     * milliseconds, and clickCount counts taps that came within 300 ms of the tap before them.
     */
    public long lastClickTime = 0L;
    public int clickCount = 0;

    public WebView webView;
    /**
     * Filled from the "url" extra; shouldOverrideUrlLoading loads only this address in place, and
     * when it is empty any http or https link loads in place.
     */
    public String url;

    public int showType = 1;

    /**
     * Static, so every instance shares it and it outlives the activity; onClick skips the callback
     * when it is null.
     */
    public static PrivacyNotifier privacyNotifier;

    /**
     * Runs from the Runnable posted in onCreate, so the content view and webView exist only about
     * 10 ms after onCreate returns.
     */
    public final void initView(){
        setContentView(ResUtil.getLayout("gallerel_privacy_layout"));

        TitleLayoutView titleLayoutView = findViewById(ResUtil.getId("gallerel_title_layput"));
        titleLayoutView.setStatus(false, false, false, false, ResUtil.getString("gallerel_privacy_title"));

        LinearLayout type1Layout = findViewById(ResUtil.getId("gallerel_type1"));
        LinearLayout type2Layout = findViewById(ResUtil.getId("gallerel_type2"));
        if(showType==1){
            type2Layout.setVisibility(View.GONE);
            type1Layout.setVisibility(View.VISIBLE);
        }else{
            type1Layout.setVisibility(View.GONE);
            type2Layout.setVisibility(View.VISIBLE);
        }

        webView = findViewById(ResUtil.getId("gallerel_webview"));
        webView.setBackgroundColor(0); // 设置背景色

        //滚动条控制
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false); // 关闭JS支持
        //其他细节操作
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        // A cached copy is used whenever one exists, even a stale one, and the network is tried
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
                LogHelper.log("onPageFinished:", s, PrivacyActivity.this.TAG);
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                LogHelper.log("onPageStarted: ", s, PrivacyActivity.this.TAG);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any certificate error stops the page from loading; the error is only logged.
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                LogUtil.w(PrivacyActivity.this.TAG,"onReceivedSslError-> "+sslError.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(PrivacyActivity.this.TAG, url);
                try{
                    if (url.startsWith("http:") || url.startsWith("https:")) {//默认当前界面跳转
                        if(TextUtils.isEmpty(PrivacyActivity.this.url)||url.equals(PrivacyActivity.this.url)) {
                            view.loadUrl(url);
                        }else{
                            Intent intent = new Intent(PrivacyActivity.this, ProtocolActivity.class);
                            intent.putExtra("url",url);
                            startActivity(intent);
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
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra returns null when the extra is missing, which shouldOverrideUrlLoading
        // treats like an empty address.
        this.url = getIntent().getStringExtra("url");
        this.showType = getIntent().getIntExtra("showType",1);

        // Stays true when the call throws, which also covers a null or non-Boolean result, since
        // unboxing or the cast fails inside the try.
        boolean isLandscape = true;
        try{
            isLandscape = (Boolean) Extend.getInstance().callFunction("channel", "getOrientation");
        }catch(Throwable e){
            e.printStackTrace();
        }
        LogUtil.i(TAG, "isLandscape" + isLandscape);
        // Only API level 26 skips the request; every other level asks for either sensor landscape
        // or portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            try {
                if (isLandscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The views and webView stay null until this runs, so any code that touches them right
        // after onCreate sees null.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
        }, 10);

        // Sent only for showType 1, and sent before the delayed initView has built the layout.
        if(showType==1){
            //隐私政策展示
            Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1100");
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == ResUtil.getId("gallerel_read")){
            //已阅读
            finish();
        }else if(id == ResUtil.getId("gallerel_logo")){
            long curTime = System.currentTimeMillis();
            long cacheTime = lastClickTime;
            lastClickTime = curTime;
            // Taps at 1000, 1200 and 1450 ms: the first compares against the stored 0 and fails,
            // 1200 minus 1000 is 200 and makes the count 1, 1450 minus 1200 is 250 and makes it 2.
            // A gap over 300 ms does not reset the count, so the ten counted taps need not come in
            // one run.
            if(curTime-cacheTime <= 300){
                clickCount++;
                lastClickTime = curTime;
                // At ten counted taps the counter restarts from zero, LogUtil.saveLogSw is called
                // and a toast is shown.
                if(clickCount>=10){
                    clickCount = 0;
                    LogUtil.saveLogSw();
                    ToastUtil.show("UXSDK日志开关已开启");
                }
            }
        }else if(id == ResUtil.getId("gallerel_next")){
            //同意
            Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1101");
            LogUtil.i(TAG, "agree the privacy: "+privacyNotifier);
            // The callback runs before finish, so the listener receives the result while this
            // screen is still open.
            if(privacyNotifier!=null) privacyNotifier.onAgree(true);
            finish();
        }else if(id == ResUtil.getId("gallerel_refused")){
            //拒绝
            SPUtil.getInstance(UXImpl.getInstance().getApplication()).put("GALLEREL_AGREE_XIEYI", false);

            int type = 1;
            // type stays 1 when the call throws, including on a null or non-Integer result.
            try{
                type = (Integer) Extend.getInstance().callFunction("sdkconfig", "pdoType");
            } catch (Throwable e){

            }

            // Type 1 exits the whole application through appExit without calling privacyNotifier;
            // any other type reports false to the listener and only closes this screen.
            if(type==1) {
                Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1103");
                UXImpl.getInstance().getApplication().appExit();
            }else{
                Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1102");
                if(privacyNotifier!=null) privacyNotifier.onAgree(false);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the WebView through UIUtil after the superclass teardown, then drops the
        // reference.
        UIUtil.onDestroyWebView(webView);
        webView = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
            super.overridePendingTransition (0, 0);
    }
}
