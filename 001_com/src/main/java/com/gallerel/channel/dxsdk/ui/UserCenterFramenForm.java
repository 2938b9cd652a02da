/*
 * Hosts an HTML form page in a WebView and acts as its native backend. Page scripts call the
 * "NativeObj" bridge, whose methods post work to the main-thread handler. That work runs an Extend
 * request and pushes the result back into the page by calling a named JavaScript function. Two
 * pieces of state are shared across calls: formType/formVersion are set by each list request and
 * later sent with a submit, and uploadMessage holds a pending file-chooser callback from
 * onShowFileChooser until onActivityResult answers it. The start URL must be supplied through
 * newInstance, because onCreate reads it from the arguments before initView loads it.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallerel.common.MsgController;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.AndroidBug5497Workaround;
import com.gallerel.ui.CustomDialog;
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

public class UserCenterFramenForm extends UserCenterBaseFrament {
    private String myUrl;
    /**
     * Holds at most one pending file-chooser callback; it is set in onShowFileChooser and cleared
     * once answered, either in onActivityResult or when a newer chooser replaces it.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Defaults to 1 and is overwritten from each list request's JSON; submitWorker sends whatever
     * value was stored last.
     */
    private int formType = 1;
    private String formVersion = "V1.0";
    /**
     * Bridge methods are invoked off the UI thread, so every one of them posts its work here to
     * touch the WebView and views on the main looper.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected int getLayout() {
        return ResUtil.getLayout("gallerel_center_form_list");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance; myUrl then stays null
        // and that null is what initView tries to load.
        Bundle arguments = getArguments();
        if (arguments != null) {
            myUrl = arguments.getString("url");
        }
    }

    public static UserCenterFramenForm newInstance(String url) {
        UserCenterFramenForm fragment = new UserCenterFramenForm();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void doMsg(int type, Object data) {
        super.doMsg(type, data);
        // If data is null, toString throws; the catch swallows it so the other message check below
        // still runs.
        if (type == MsgController.MSG_UPDATE_WORK_ORDER_STATUS) {//消息红点
            try {
                NativecallJsFuncRedPoint(data.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Redraw is requested by message rather than called directly, so any sender can trigger it
        // without holding the WebView.
        if (type == MsgController.MSG_UPDATE_WEBVIEW) {//重绘webview
            try {
                forceWebViewRedraw(gallerel_webview);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    //获取列表数据
    private void NativecallJsFunc(String value) {
        // Every native-to-page helper checks for null here because onDestroy nulls the WebView
        // while async callbacks may still arrive.
        if (gallerel_webview == null) {
            return;
        }
        LogUtil.i(TAG, "NativecallJsFunc: " + value);
        // quote turns the value into a JavaScript string literal, so the page receives text, not
        // an object: {"a":1} becomes NativecallJsFunc("{\"a\":1}").
        String url = String.format("NativecallJsFunc(%s)", JSONObject.quote(value));
        LogUtil.i(TAG, "NativecallJsFunc111: " + url);
        // The script's return value is not needed, so no result callback is given.
        gallerel_webview.evaluateJavascript(url, null);

        try {
            // After the list is delivered, the unread list is fetched and sent as a JSON array,
            // e.g. ["7","9"]; a failed cast or call is only logged and the list already sent is
            // unaffected.
            List<String> list = (List<String>) Extend.getInstance().callFunction("officialandriod", "getUnreadWorkOrders");
            JSONArray array = new JSONArray(list);
            NativecallJsFuncRedPoint(array.toString());
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    //通知页面上传失败
    private void NativecallJsFuncUploadFail() {
        if (gallerel_webview == null) {
            return;
        }
        LogUtil.i(TAG, "NativecallJsFuncUploadFail ");
        // Takes no argument, so it is run as a javascript: URL through loadUrl instead of
        // evaluateJavascript.
        String url = String.format("javascript:NativecallJsFuncUploadFail()");
        LogUtil.i(TAG, "NativecallJsFuncUploadFail: " + url);
        gallerel_webview.loadUrl(url);
    }

    //获取OSS数据
    private void NativecallJsFuncOssData(String value) {
        if (gallerel_webview == null) {
            return;
        }
        LogUtil.i(TAG, "NativecallJsFuncOssData: " + value);
        String url = String.format("NativecallJsFuncOssData(%s)", JSONObject.quote(value));
        LogUtil.i(TAG, "NativecallJsFuncOssData: " + url);
        gallerel_webview.evaluateJavascript(url, null);
    }

    //设置消息红点
    private void NativecallJsFuncRedPoint(String value) {
        if (gallerel_webview == null) {
            return;
        }
        LogUtil.i(TAG, "NativecallJsFuncRedPoint: " + value);
        String url = String.format("NativecallJsFuncRedPoint(%s)", JSONObject.quote(value));
        LogUtil.i(TAG, "NativecallJsFunc222: " + url);
        gallerel_webview.evaluateJavascript(url, null);
    }

    //获取详情数据
    private void NativecallJsFuncDetailData(String value) {
        if (gallerel_webview == null) {
            return;
        }
        try {
            // Base64 keeps quotes and newlines out of the single-quoted literal; for example "ab"
            // is sent as NativecallJsFuncDetailData('YWI='). The bytes use the platform default
            // charset, and a null value throws inside the try and is printed.
            String url = String.format("javascript:NativecallJsFuncDetailData('%s')", Base64Util.getEncoder().encodeToString(value.getBytes()));
            LogUtil.i(TAG, "NativecallJsFuncDetailData: " + url);
            gallerel_webview.loadUrl(url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //提交成功消息
    private void NativecallJsFuncSubmitSucc(String value) {
        if (gallerel_webview == null) {
            return;
        }
        LogUtil.i(TAG, "NativecallJsFuncSubmitSucc: " + value);
        String url = String.format("NativecallJsFuncSubmitSucc(%s)", JSONObject.quote(value));
        gallerel_webview.evaluateJavascript(url, null);
    }

    //点击返回按钮
    private void NativecallJsFuncClickBack() {
        if (gallerel_webview == null) {
            return;
        }
        LogUtil.i(TAG, "NativecallJsFuncClickBack: ");
        String url = String.format("javascript:NativecallJsFuncClickBack()");
        gallerel_webview.loadUrl(url);
    }

    private void getDetailData(String url) {
        if (gallerel_webview == null) {
            return;
        }
        // The page's argument string is forwarded unchanged, and the reply is read as JSON holding
        // a formData field.
        Extend.getInstance().callFunction("commom", "queryUserFormDetail", url, new Notifier() {
            @Override
            public void onSuccess(String data) {
                UIUtil.removeLoading();
                try {
                    JSONObject object = new JSONObject(data);
                    // optString yields "" when formData is missing, so the page then receives an
                    // empty encoded string.
                    String formData = object.optString("formData");
                    NativecallJsFuncDetailData(formData);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                UIUtil.removeLoading();
                DxSdk.getInstance().ShowTokenInvalid(getActivity(), error, true);
            }
        });
    }

    private void getOssData() {
        if (gallerel_webview == null) {
            return;
        }
        try {
            JSONObject dataObject = new JSONObject();
            // A null or non-String/non-long result throws here and only reaches the outer catch,
            // which logs it; the page gets no upload-failure call on that path.
            String csc = (String) Extend.getInstance().callFunction("sdkconfig", "getCscid");
            String csb = (String) Extend.getInstance().callFunction("sdkconfig", "getCsbid");
            dataObject.put("clientId", csc);
            dataObject.put("businessId", csb);
            long uid = (long) Extend.getInstance().callFunction("account", "getLoginUserUid");
            // For uid 42 the payload carries subdir "/42/workorders/" and sessionName "42".
            dataObject.put("subdir", "/" + uid + "/workorders/");
            dataObject.put("sessionName", "" + uid);
            // The literal 2 and the built object go to the request as they are; success hands the
            // raw response text to the page.
            Extend.getInstance().callFunction("commom", "getRequestBuilder", 2, dataObject, new Notifier() {
                @Override
                public void onSuccess(String data) {
                    LogUtil.i(TAG, "获取云存储参数: " + data);
                    UIUtil.removeLoading();
                    NativecallJsFuncOssData(data);
                }

                @Override
                public void onFailed(ErrorInfo error) {
                    LogUtil.e(TAG, "获取获取云存储参数失败");
                    UIUtil.removeLoading();
                    DxSdk.getInstance().ShowTokenInvalid(getActivity(), error, true);
                    //通知H5上传失败
                    NativecallJsFuncUploadFail();
                }
            });
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    private void submitWorker(String val) {
        if (gallerel_webview == null) {
            return;
        }
        LogUtil.i(TAG, "submitWorker-> " + val);
        try {
            JSONObject dataObject = new JSONObject();
            // These values come from the most recent callNativeGetListFunc; before any list
            // request they are 1 and "V1.0".
            dataObject.put("formType", formType);
            dataObject.put("formVersion", formVersion);
            // val is stored as a string field, so in the serialized JSON it becomes one escaped
            // string rather than a nested object.
            dataObject.put("formData", val);

            // Only the submit path shows the loading indicator in this file; every callback still
            // removes it, on success and on failure.
            UIUtil.showLoading();
            Extend.getInstance().callFunction("commom", "submitUserForm", dataObject.toString(), new Notifier() {
                @Override
                public void onSuccess(String data) {
                    UIUtil.removeLoading();
                    // The response is not sent to the page yet; it is forwarded only when the user
                    // confirms the dialog.
                    showSubmitFormDialog(data);
                }

                @Override
                public void onFailed(ErrorInfo error) {
                    UIUtil.removeLoading();
                    DxSdk.getInstance().ShowTokenInvalid(getActivity(), error, true);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void getListData(String url) {
        if (gallerel_webview == null) {
            return;
        }
        // Despite its name, url is the JSON string the page passed to callNativeGetListFunc and is
        // forwarded as is.
        Extend.getInstance().callFunction("commom", "getUserFormsQuery", url, new Notifier() {
            @Override
            public void onSuccess(String data) {
                UIUtil.removeLoading();
                NativecallJsFunc(data);
            }

            @Override
            public void onFailed(ErrorInfo error) {
                UIUtil.removeLoading();
                DxSdk.getInstance().ShowTokenInvalid(getActivity(), error, true);
            }
        });
    }

    private void updateTitle(String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        try {
            // Strings that java.net.URL cannot parse throw here and are only logged, leaving the
            // current title unchanged.
            String query = new URL(url).getQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] params = query.split("&");
                for (String param : params) {
                    String[] kv = param.split("=");
                    if (kv.length == 2) {
                        // URLDecoder also turns "+" into a space, so "title=My+Form" displays as
                        // "My Form".
                        String key = URLDecoder.decode(kv[0], "UTF-8");
                        String value = URLDecoder.decode(kv[1], "UTF-8");
                        if ("title".equals(key)) {
                            gallerel_logo.setText(value);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Both views are bound in initView; the WebView reference is nulled in onDestroy.
     */
    TextView gallerel_logo;
    WebView gallerel_webview;

    /**
     * Created at construction, but onDestroyView nulls it, so onViewCreated recreates it when the
     * view is built again.
     */
    private AndroidBug5497Workaround mAndroidBug5497Workaround = new AndroidBug5497Workaround();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mAndroidBug5497Workaround == null) {
            mAndroidBug5497Workaround = new AndroidBug5497Workaround();
        }
        mAndroidBug5497Workaround.assistActivity(getActivity());

        // One manufacturer is given ADJUST_PAN instead of ADJUST_RESIZE; onDestroyView restores
        // the mode held by UserCenterMainView.
        int softMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (Build.MANUFACTURER.equals("Xiaomi")) { //小米要用反向的
            softMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        }

        getActivity().getWindow().setSoftInputMode(softMode);
    }

    @Override
    protected void updateView() {

    }

    @Override
    protected void initView() {
        // Runs after the view exists, since it looks up views through getView().
        bindClick("gallerel_back");
        gallerel_logo = getView().findViewById(ResUtil.getId("gallerel_logo"));
        gallerel_logo.setText(ResUtil.getString("gallerel_work_order_title"));
        gallerel_webview = getView().findViewById(ResUtil.getId("gallerel_webview"));
        gallerel_webview.setBackgroundColor(0);
        // The object is exposed to page scripts as window.NativeObj; each method only logs, parses
        // or posts, leaving the real work to the main thread.
        gallerel_webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void callNativeCloseListFunc() {
                LogUtil.i(TAG, "callNativeCloseListFunc ");
                handler.post(new Runnable() {
                    public void run() {
                        // mMainView may be null if the fragment is no longer attached to a main
                        // view; the close request is then ignored.
                        if (mMainView != null) {
                            mMainView.removeFrame(UserCenterFramenForm.this);
                        }
                    }
                });
            }

            @JavascriptInterface
            public void callNativeGetListFunc(String url) {
                LogUtil.i(TAG, "callNativeGetListFunc: " + url);
                try {
                    JSONObject json = new JSONObject(url);
                    // If the string is not valid JSON, the exception is printed and
                    // formType/formVersion keep their previous values rather than returning to the
                    // defaults.
                    formType = json.optInt("formType", 1);
                    formVersion = json.optString("formVersion", "V1.0");
                }catch (Throwable e){
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    public void run() {
                        // The same raw string is still sent to getListData even when parsing above
                        // failed.
                        getListData(url);
                    }
                });
            }

            @JavascriptInterface
            public void callNativeGetDetailFunc(String url) {
                LogUtil.i(TAG, "callNativeGetDetailFunc: " + url);
                handler.post(new Runnable() {
                    public void run() {
                        getDetailData(url);
                    }
                });
            }

            @JavascriptInterface
            public void callNativeGetOssFunc() {
                LogUtil.i(TAG, "callNativeGetOssFunc ");
                handler.post(new Runnable() {
                    public void run() {
                        getOssData();
                    }
                });
            }

            @JavascriptInterface
            public void callNativeFuncSubmit(String val) {
                LogUtil.i(TAG, "req: " + val);
                handler.post(new Runnable() {
                    public void run() {
                        submitWorker(val);
                    }
                });
            }
        }, "NativeObj");

        WebSettings webSetting = gallerel_webview.getSettings();

        //WebView设置混合内容模式
        webSetting.setAllowUniversalAccessFromFileURLs(true);
        // Compatibility mode lets an HTTPS page load some HTTP subresources that the strict
        // default would block.
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webSetting.setJavaScriptEnabled(true); //启用js
        gallerel_webview.getSettings().setDomStorageEnabled(true);
        gallerel_webview.getSettings().setDatabaseEnabled(true);
        webSetting.setPluginState(WebSettings.PluginState.ON);
        webSetting.setUseWideViewPort(false);
        webSetting.setLoadWithOverviewMode(false);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(true);
        // Cached copies are used even when stale, and the network is used only when nothing is
        // cached.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setAllowFileAccess(true);

        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        gallerel_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                LogUtil.i(TAG, "onShowFileChooser->");
                uploadMessage = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The picker asks for a single image from external media storage; the result
                // arrives in onActivityResult under fileChooserRequestCode.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(intent, fileChooserRequestCode);
                return true;
            }
        });
        gallerel_webview.setWebViewClient(new MyWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                LogUtil.i(TAG, " request url = " + url);
                // The request-based overload delegates here, so both API paths share one routing
                // rule.
                return shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.i(TAG, "shouldOverrideUrlLoading-> " + url);
                try {
                    // http and https links stay inside this WebView; any other scheme, such as
                    // tel: or mailto:, is handed to the system. If no app can open it, the
                    // exception is caught and false lets the WebView try the link itself.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getActivity().startActivity(intent);
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                LogUtil.i(TAG, "onPageStarted-> " + url);
                // The title is taken from every page that starts loading, so navigation inside the
                // WebView can change the header.
                updateTitle(url);
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(TAG, "onPageFinished-> " + url);
                hideLoading();
                if (mAndroidBug5497Workaround != null) {
                    // This is called on every finished page, including each navigation, not only
                    // the first one.
                    mAndroidBug5497Workaround.addLis(gallerel_webview);
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                LogUtil.w(TAG, "onReceivedError-> " + webResourceError.getErrorCode());
                LogUtil.w(TAG, "onReceivedError url-> " + webResourceRequest.getUrl().toString());
            }

            @Override
            public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                LogUtil.w(TAG, "onReceivedHttpError-> " + webResourceResponse.getStatusCode());
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                //证书错误时不继续加载
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                LogUtil.w(TAG, "onReceivedSslError-> " + sslError.toString());
            }
        });

        gallerel_webview.requestFocus();
        //内部会先检查是否有网络连接
        MyWebViewClient.loadUrlCheckConnect(myUrl, gallerel_webview);
    }

    //对webview强制重绘
    private void forceWebViewRedraw(final WebView webView) {
        // The redraw is a timed chain: after 300 ms the WebView switches to software rendering, 50
        // ms later back to hardware, then about 16 ms later it scrolls down 1 px, restores the
        // scroll and invalidates. In total it takes roughly 366 ms, and every step runs on the
        // view's UI thread.
        if (webView == null) {
            return;
        }

        // 使用Handler确保在UI线程执行
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 方案1：强制软件渲染
                // 临时切换到软件渲染
                webView.post(() -> webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null));

                // 延迟恢复硬件加速
                webView.postDelayed(() -> {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    // 方案2：微小的滚动偏移
                    webView.postDelayed(() -> {
                        int scrollX = webView.getScrollX();
                        int scrollY = webView.getScrollY();
                        // 微小偏移后恢复
                        webView.scrollTo(scrollX, scrollY + 1);
                        webView.post(() -> webView.scrollTo(scrollX, scrollY));

                        // 方案3：重新绘制
                        webView.invalidate();
                    }, 16); // 约1帧的时间
                }, 50);
            }
        }, 300);
    }

    private void showSubmitFormDialog(String msgVal) {
        // The tip view is inflated without a parent because the dialog attaches it.
        View tipView = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout("gallerel_work_order_submit_tip"), null, false);
        CustomDialog dialog = new CustomDialog.Builder(getActivity())
                .setTitle(ResUtil.getString("gallerel_work_order_submit_tiitle"))
                .setView(tipView)
                .setSigleBtn(true)
                .setCanBack(false)
                .setListenerConfirm(new CustomDialog.onClickButton() {
                    @Override
                    public void onClick(View v) {
                        // The submit response reaches the page only through this confirm button.
                        NativecallJsFuncSubmitSucc(msgVal);
                    }
                }).build();

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The back button does not close the fragment itself; the page is told to handle back and
        // may call callNativeCloseListFunc to close.
        if (v.getId() == ResUtil.getId("gallerel_back")) {
            //通知js 返回
            NativecallJsFuncClickBack();
        }
    }

    /**
     * Only results carrying this code are routed to the pending chooser callback; other request
     * codes pass through untouched.
     */
    private int fileChooserRequestCode = 11902;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult==" + requestCode);
        if (requestCode == fileChooserRequestCode) {
            if (null == uploadMessage) {
                return;
            }
            // parseResult gives null for a cancelled pick, which still completes the callback so
            // the page can open the chooser again.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gallerel_webview != null) {
            // After this, doMsg calls and late request callbacks find a null WebView and return
            // early.
            UIUtil.onDestroyWebView(gallerel_webview);
            gallerel_webview = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the soft-input change from onViewCreated so the host screen gets its own mode
        // back.
        getActivity().getWindow().setSoftInputMode(UserCenterMainView.softMode);
        if (mAndroidBug5497Workaround != null) {
            // Nulling the helper makes onViewCreated build a fresh one if this view is created
            // again.
            mAndroidBug5497Workaround.removeOnGlobalLayoutListener();
            mAndroidBug5497Workaround = null;
        }
    }
}
