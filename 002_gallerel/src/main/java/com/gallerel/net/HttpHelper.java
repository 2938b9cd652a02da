/*
 * Wraps OkHttp for the SDK: the public get and post methods and their Sync forms pass the URL
 * through checkHost, whose callback builds a Request and hands it, with the HttpNotifier, to a new
 * HttpOk. Requests come from getRequestForGet (a query string from a map) or one of two
 * getRequestForPost forms (form fields or a JSON body), and all of them end in getFinalRequest,
 * which adds shared headers and tags the request with the notifier's UrlConsts. Any failure while
 * building yields null, and the common* methods then send nothing. Static state is a cached
 * User-Agent string and nowDiamond, which HostCheckTask writes when it switches between the main
 * and spare base URLs.
 */
package com.gallerel.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.gallerel.common.DataCache;
import com.gallerel.core.UXImpl;
import com.gallerel.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 *
 * <b>detail</b><br/>
 * SDK封装网络请求的函数
 *
 */
public class HttpHelper {

    /**
     * json 请求的内容类型
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * Cache for getUserAgent; it is filled on the first call that produces a non-empty string and
     * then returned unchanged.
     */
    private static String UaStr;

    private static String TAG = "HttpHelper";


    public static String getUserAgent(Context context) {
        if (!TextUtils.isEmpty(UaStr)) {
            return UaStr;
        }
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Throwable th) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        UaStr = sb.toString();
        return UaStr;
    }

    /**
     * get请求封装接口，客户自己填写url，没有客户传入的参数
     *
     * @param url      传入的请求链接地址，自己拼凑好传进来
     * @param callBack get请求的结果回调listener
     */
    public static void get(final String url, final HttpNotifier callBack) {
        // checkHost calls onCall straight away with the same URL, so the request is built and
        // handed to HttpOk on the caller's thread before get returns.
        checkHost(url, new CheckUrlNotifier() {
            @Override
            public void onCall(String url) {
                commonGet(getRequestForGet(url, null, callBack), callBack);
            }
        });
    }

    public static void getSync(final String url, final HttpNotifier callBack) {
        // Passes true as the sleep flag and uses the HttpOk sync path; otherwise it is the same as
        // get(url, callBack).
        checkHost(url, true, new CheckUrlNotifier() {
            @Override
            public void onCall(String url) {
                commonGetSync(getRequestForGet(url, null, callBack), callBack);
            }
        });
    }

    /**
     * get请求封装接口，自己想拼接的参数形成key=value方式传过来
     *
     * @param url      传入的请求链接地址，自己拼凑好传进来
     * @param params   get请求参数（在SDK中自行拼成key=value的模式并写进URL请求里去）
     * @param callBack get请求的结果回调listener
     */
    public static void get(final String url, final HashMap<String, String> params,
                           final HttpNotifier callBack) {
        checkHost(url, new CheckUrlNotifier() {
            @Override
            public void onCall(String url) {
                commonGet(getRequestForGet(url, params, callBack), callBack);
            }
        });
    }

    /**
     * post请求封装接口，客户自己填写url，以及请求参数
     *
     * @param url      传入的post请求链接地址，自己拼凑好传进来
     * @param params   post请求参数
     * @param callBack 结果回调listener
     */
    public static void post(final String url, final HashMap<String, Object> params,
                            final HttpNotifier callBack) {
        checkHost(url, new CheckUrlNotifier() {
            @Override
            public void onCall(String url) {
                commonPost(getRequestForPost(url, params, callBack), callBack);
            }
        });
    }

    public static void postSync(final String url, final HashMap<String, Object> params,
                                final HttpNotifier callBack) {
        checkHost(url, true, new CheckUrlNotifier() {
            @Override
            public void onCall(String url) {
                commonPostSyns(getRequestForPost(url, params, callBack), callBack);
            }
        });
    }

    /**
     * post请求封装接口，客户自己填写url，以及请求参数
     *
     * @param url      完整的URL地址
     * @param jsonStr  参数
     * @param callBack 结果回调listener
     */
    public static void post(final String url, final String jsonStr, final HttpNotifier callBack) {
        // Sends jsonStr unchanged as the body with a JSON media type; nothing checks that it is
        // valid JSON.
        checkHost(url, new CheckUrlNotifier() {
            @Override
            public void onCall(String url) {
                commonPost(getRequestForPost(url, jsonStr, callBack), callBack);
            }
        });
    }

    public static void postSync(final String url, final String jsonStr, final HttpNotifier callBack) {
        checkHost(url, true, new CheckUrlNotifier() {
            @Override
            public void onCall(String url) {
                commonPostSyns(getRequestForPost(url, jsonStr, callBack), callBack);
            }
        });
    }

    /**
     * 通用get请求接口，根据传入的request请求进行http请求
     *
     * @param request  请求，内置header
     * @param callBack 请求的结果回调
     */
    private static void commonGetSync(Request request, HttpNotifier callBack) {
        // A null request comes from an empty URL or a build error; nothing is sent, and the
        // callback is never called from here.
        if (request == null)
            return;
        final HttpOk ok = new HttpOk(request, callBack);
        ok.commonGetSync();
    }

    /**
     * 通用get请求接口，根据传入的request请求进行http请求
     *
     * @param request  请求，内置header
     * @param callBack 请求的结果回调
     */
    private static void commonGet(Request request, HttpNotifier callBack) {
        if (request == null)
            return;
        final HttpOk ok = new HttpOk(request, callBack);
        ok.commonGet();
    }

    /**
     * 通用post请求接口，根据传入的request请求进行http请求
     *
     * @param request  请求，内置header
     * @param callBack 请求的结果回调
     */
    private static void commonPostSyns(Request request, HttpNotifier callBack) {
        if (request == null)
            return;
        final HttpOk ok = new HttpOk(request, callBack);
        ok.commonPostSyns();
    }

    /**
     * 通用post请求接口，根据传入的request请求进行http请求
     *
     * @param request  请求，内置header
     * @param callBack 请求的结果回调
     */
    private static void commonPost(Request request, HttpNotifier callBack) {
        if (request == null)
            return;
        final HttpOk ok = new HttpOk(request, callBack);
        ok.commonPost();
    }

    /**
     * 获取最终的请求request，加上默认的header
     *
     * @param body     请求主题
     * @param url      URL
     * @param callback 请求回调
     * @return 请求
     */
    private static Request getFinalRequest(RequestBody body, String url, HttpNotifier callback) {
        // A null or empty URL returns null, which every common* method treats as nothing to send.
        if (null == url || "".equals(url)) {
            return null;
        }
        Request.Builder builder = new Request.Builder();
        builder.removeHeader("User-Agent");
        builder.addHeader("Content-Type", "application/json");
        // Uses the escaped, cached string from getUserAgent; X-Device-ID is read from DataCache
        // for each request.
        builder.addHeader("User-Agent", getUserAgent(UXImpl.getInstance().getApplication()));
        builder.addHeader("X-Device-ID", DataCache.getInstance().getDeveiceId());
        // A body selects POST and null selects GET, which getRequestForGet always passes.
        if (body != null) {
            builder.post(body).url(url);
        } else {
            builder.get().url(url);
        }
        // The tag is the notifier's UrlConsts value and can be read back from the built Request
        // through OkHttp's tag lookup.
        builder.tag(callback.getTag());
        return builder.build();
    }

    /**
     * 获取get请求的请求
     *
     * @param url      完整url，没有参数
     * @param params   参数
     * @param callback 回调对象
     * @return 请求
     */
    private static Request getRequestForGet(String url, HashMap<String, String> params,
                                            HttpNotifier callback) {
        // Any Throwable while building is logged and turned into a null return rather than thrown
        // to the caller.
        try {
            String completeUrl = paramsToString(url, params);
            return getFinalRequest(null, completeUrl, callback);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return null;
    }

    /**
     * 获取post请求
     *
     * @param url      完整url，没有参数
     * @param params   参数
     * @param callback 回调对象
     * @return 请求
     */
    private static Request getRequestForPost(String url, Map<String, Object> params,
                                             HttpNotifier callback) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            // A null map gives an empty form body, and the request is still a POST. Values pass
            // through String.valueOf, so a null value is sent as the text "null".
            if (params != null) {
                for (String key : params.keySet()) {
                    form.add(key, String.valueOf(params.get(key)));
                }
            }
            RequestBody requestBody = form.build();
            return getFinalRequest(requestBody, url, callback);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return null;
    }

    /**
     * 获取post请求
     *
     * @param url      完整url，没有参数
     * @param jsonStr  请求的数据体
     * @param callback 回调的对象
     * @return 请求
     */
    private static Request getRequestForPost(String url, String jsonStr, HttpNotifier callback) {
        try {
            // Uses the OkHttp create overload that takes a MediaType and a String, so the body is
            // encoded as UTF-8 per MEDIA_TYPE_JSON.
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, jsonStr);
            LogUtil.d(TAG, url);
            return getFinalRequest(body, url, callback);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        return null;
    }

    /**
     * 将参数转化为http get请求需要拼接的string对象
     *
     * @param url    原始Url
     * @param params Url 参数
     * @return 拼接后的URL
     */
    private static String paramsToString(String url, HashMap<String, String> params) {
        // Null or empty params return the URL unchanged.
        if (params == null || params.size() == 0)
            return url;
        StringBuilder urlBuilder = new StringBuilder(url);
        // Picks the joiner by whether the URL already has a query: "/a" with {k=v} becomes
        // "/a?k=v", while "/a?x=1" becomes "/a?x=1&k=v".
        if (url.indexOf("?") == -1) {
            urlBuilder.append("?");
        } else {
            urlBuilder.append("&");
        }
        // counter counts only the pairs actually written, so a skipped null key never leaves a
        // leading "&" right after the joiner. Keys and values are appended as they are, not
        // URL-encoded, in HashMap iteration order.
        int counter = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key != null) {
                if (counter == 0) {
                    urlBuilder.append(key).append("=").append(value);
                } else {
                    urlBuilder.append("&").append(key).append("=").append(value);
                }
                counter++;
            }
        }
        return urlBuilder.toString();
    }

    /**
     * 无需延时
     */
    private static void checkHost(String murl, final CheckUrlNotifier notifier) {
        checkHost(murl, false, notifier);
    }

    /**
     * Set by HostCheckTask to the base URL it switched to; getHostAddressByStatus compares it with
     * the main URL from DataCache.
     */
    static String nowDiamond;

    /**
     * 通过nowDiamond判断是主线路还是备用线路。
     *
     * @param hostAddress 当前的url。
     * @return 切换线路之后的url。
     */
    private static String getHostAddressByStatus(String hostAddress) {
        // If nowDiamond matches the main base URL, the address is kept; otherwise every match of
        // the main URL is replaced with the spare one. replaceAll reads dia as a regular
        // expression.
        final String dia = DataCache.getInstance().getUrl();
        if (nowDiamond.equals(dia)) {
            return hostAddress;
        } else {
            final String spDia = DataCache.getInstance().getSpareUrl();
            String newUrl = hostAddress.replaceAll(dia, spDia);
            return newUrl;
        }
    }

    /**
     * Both overloads end here: the URL is passed unchanged to the notifier on the calling thread,
     * and the sleep flag does not change that.
     */
    private static void checkHost(String turl, final boolean sleep, final CheckUrlNotifier notifier) {
            notifier.onCall(turl);
    }

    /**
     * 检测URL是否能link一个地址；
     *
     * @param hostAddress url
     * @return 是否能连接。
     */
    static boolean connectToSocket(String hostAddress) {
        // Returns true only if a TCP connection to the URL's host and port opens within 3000 ms; a
        // DNS failure, a timeout or a malformed URL is caught and gives false.
        boolean status = false;

        Socket socket = null;
        long st = System.currentTimeMillis();
        try {
            URL url = new URL(hostAddress);
            String host = url.getHost();
            int port = url.getPort();
            // URL.getPort returns -1 when no port is written, and 80 is used in that case.
            if (port == -1) {
                port = 80;
            }
            socket = new Socket();
            InetSocketAddress isa = new InetSocketAddress(InetAddress.getByName(host), port);
            socket.connect(isa, 3000);
            if (socket.isConnected()) {
                status = true;
            } else {
                status = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {

            // The socket is closed in every case, connected or not, so the check never leaves a
            // connection open.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.i(TAG, "checkUrl : cost->" + (System.currentTimeMillis() - st) + " ms");
        return status;
    }
}
