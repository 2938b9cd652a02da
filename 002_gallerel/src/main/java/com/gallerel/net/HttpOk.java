/*
 * Runs one OkHttp request for up to three attempts and reports the result to an HttpNotifier. Each
 * attempt builds a fresh client from the current retryCount, so ReUrlInterceptor can pick a
 * different base URL per attempt and the log and token interceptors learn whether this is the last
 * attempt. A failed attempt increments the shared retryCount and reposts the same method on the
 * main-thread Handler after retryDelay. A delivered response goes through handleResponse, which
 * hands the body to onSuccess or reports any non-200 code through doFailed. retryCount is only
 * zeroed in the constructor, so the counter carries over between calls on one instance.
 */
package com.gallerel.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.util.LogUtil;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpOk {
    private static String TAG = "HttpOk";
    /**
     * Delay in milliseconds, as passed to Handler.postDelayed, before a retry is run.
     */
    private long retryDelay = 10;
    /**
     * The counter is incremented before it is compared, so attempts run with retryCount 0, 1 and
     * 2. After the third failure it becomes 3, which is not below 3, so doFailed is called instead
     * of another retry.
     */
    public static final int maxRetryCount = 3;
    /**
     * Retries are posted to the main looper. The blocking variants wrap their retry in
     * inBackground so the network call itself leaves the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read each time a client is built, and passed by value into ReUrlInterceptor and into the
     * reportST flag. Changing it later does not affect a client that is already built.
     */
    private int retryCount = 0; //retry 2 times

    private Request request;
    private HttpNotifier callBack;

    public HttpOk(Request request, HttpNotifier callBack) {
        this.request = request;
        this.callBack = callBack;
        retryCount = 0;
    }

    /**
     * Builds a new client on every call, so the interceptors capture the retryCount of that
     * moment.
     */
    public OkHttpClient getOkHttpClient() {
        return getUnsafeOkHttpClient();
    }

    private OkHttpClient getUnsafeOkHttpClient() {
        try {
            //1.设置获取证书的管理器  使用系统默认的证书校验
            final X509TrustManager platformTrustManager = getPlatformTrustManager();
            final TrustManager[] trustManagers = new TrustManager[]{platformTrustManager};

            //2.设置参数：SSL Socket 工厂- 使用的协议 以及上述的证书管理器
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // The null key managers mean no client certificate is sent. Server trust comes only
            // from the platform trust manager.
            sslContext.init(null, trustManagers, new SecureRandom());

            //3.获取SSL Socket 工厂
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            //4.ok builder
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp is given the same platform trust manager together with the factory built from
            // it.
            builder.sslSocketFactory(sslSocketFactory, platformTrustManager);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true; //true 不验证 false 验证
                }
            });
            // errors are only reported on the last attempt
            boolean reportST = (retryCount == maxRetryCount - 1);

            // Interceptors run in the order they are added. The URL is rewritten first, so the log
            // and token steps see the rewritten request. reportST is true only when retryCount is
            // 2, the third attempt.
            return builder.connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间
                    .writeTimeout(5, TimeUnit.SECONDS)//设置写的超时时间
                    .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
                    .addInterceptor(new ReUrlInterceptor(retryCount))
                    .addInterceptor(new LogInterceptor(reportST))
                    .addInterceptor(new TokenInterceptor(reportST))
                    .build();

        } catch (Throwable e) {
            // Any setup failure is rethrown unchecked. Every caller catches Throwable, so it
            // counts as one failed attempt and can be retried.
            throw new RuntimeException(e);
        }
    }

    /**
     * Static and shared by every instance. It is only written inside the synchronized
     * getPlatformTrustManager.
     */
    private static X509TrustManager cachedTrustManager;

    /**
     * A client is built for every request, so the platform's trust store is read once and kept.
     */
    private static synchronized X509TrustManager getPlatformTrustManager() throws Exception {
        if (cachedTrustManager != null) {
            return cachedTrustManager;
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trust store.
        factory.init((KeyStore) null);
        // The first X509TrustManager the factory offers is cached and used.
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                cachedTrustManager = (X509TrustManager) tm;
                return cachedTrustManager;
            }
        }
        // Reaches the caller wrapped in a RuntimeException by getUnsafeOkHttpClient.
        throw new IllegalStateException("No X509TrustManager");
    }

    /**
     * The Handler runs posted tasks on the main thread. This wrapper only starts a new thread
     * there, so the blocking retry runs off the main looper.
     */
    private Runnable inBackground(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                new Thread(task).start();
            }
        };
    }

    /**
     * Runs the call on a worker thread and makes the caller wait at most 10 seconds for it. If the
     * worker is still running after that, the method returns and the callbacks fire later. Retries
     * are posted through the Handler, so they complete after this method has returned.
     */
    public void commonGetSync() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Call call = getOkHttpClient().newCall(request);
                    Response response;
                    try {
                        response = call.execute();
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "commonGetSync Failure---> " + retryCount + " " + e.getMessage());
                        // First failure example: retryCount goes from 0 to 1, which is below 3, so
                        // another commonGetSync is scheduled in 10 ms on a new thread.
                        retryCount++;
                        if (retryCount < maxRetryCount) {
                            handler.postDelayed(inBackground(new Runnable() {
                                @Override
                                public void run() {
                                    commonGetSync();
                                }
                            }), retryDelay);
                        } else {
                            // Only the final failed attempt is written through errorDB, tagged
                            // with the method of callBack.msgTag.
                            LogUtil.errorDB(TAG, "commonGetSync Failure--->", e, callBack.msgTag.getMethod());
                            callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
                        }
                        return;
                    }

                    // A null response counts as a failed attempt, just like an exception.
                    if (response == null) {
                        retryCount++;
                        LogUtil.e(TAG, "commonGetSync response is null---");
                        if (retryCount < maxRetryCount) {
                            handler.postDelayed(inBackground(new Runnable() {
                                @Override
                                public void run() {
                                    commonGetSync();
                                }
                            }), retryDelay);
                        } else {
                            LogUtil.errorDB(TAG, "commonGetSync response is null---", callBack.msgTag.getMethod());
                            callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
                        }
                        return;
                    }

                    // Runs on the worker thread, so onSuccess or doFailed is called off the main
                    // thread.
                    handleResponse(response);
                }
            });
            thread.start();
            // The wait is capped at 10000 ms. An interrupted join lands in the catch below and
            // counts as a failed attempt.
            thread.join(10000);
        } catch (Throwable t) {
            t.printStackTrace();
            // Covers failures to start the worker or to wait for it, not failures inside the
            // worker. Those are handled in its own catch.
            retryCount++;
            if (retryCount < maxRetryCount) {
                handler.postDelayed(inBackground(new Runnable() {
                    @Override
                    public void run() {
                        commonGetSync();
                    }
                }), retryDelay);
            } else {
                LogUtil.errorDB(TAG, "commonGetSync Exception :", t, callBack.msgTag.getMethod());
                callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
            }
        }
    }

    /**
     * With no request, the method returns without calling either callback.
     */
    public void commonGet() {
        if (request == null) {
            return;
        }
        try {
            Call call = getOkHttpClient().newCall(request);
            // enqueue returns at once. OkHttp calls onFailure or onResponse later on its own
            // dispatcher thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e(TAG, "commonGet Failure--->" + e.getMessage());
                    retryCount++;
                    if (retryCount < maxRetryCount) {
                        // No inBackground wrapper is used here, because the retried call only
                        // enqueues and does not block the main thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                commonGet();
                            }
                        }, retryDelay);
                    } else {
                        LogUtil.errorDB(TAG, "commonGetSync Exception :", e, callBack.msgTag.getMethod());
                        callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    LogUtil.i(TAG, "Response--->" + response);
                    // Any delivered response ends the attempts. HTTP error codes are not retried
                    // and go to doFailed through handleResponse.
                    handleResponse(response);
                }
            });
        } catch (Throwable e) {
            retryCount++;
            if (retryCount < maxRetryCount) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commonGet();
                    }
                }, retryDelay);
            } else {
                LogUtil.errorDB(TAG, "commonGet Exception :", e, callBack.msgTag.getMethod());
                callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
            }
        }
    }

    /**
     * The first attempt blocks the calling thread, and Android rejects network calls on the main
     * thread, so the caller must be on a background thread. Retries run on new threads created by
     * inBackground.
     */
    public void commonPostSyns() {
        if (request == null) {
            return;
        }
        try {
            Call call = getOkHttpClient().newCall(request);
            Response response = call.execute();
            // isSuccessful accepts any code from 200 to 299. handleResponse, used by the other
            // methods, accepts only 200. For example, a 204 reaches onSuccess here but doFailed
            // through commonPost.
            if (response.isSuccessful()) {
                String msg = response.body().string();
                LogUtil.i(TAG, "commonPostSyns: " + msg);
                callBack.onSuccess(msg);
            } else {
                LogUtil.i(TAG, "commonPostSyns : " + response.code());
                // Closes the unread body so the connection is released before the failure is
                // reported.
                response.close();
                callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
            }
        } catch (Throwable e) {
            // Anything thrown inside the try, including from callBack.onSuccess, counts as a
            // failed attempt and may cause the request to be sent again.
            retryCount++;
            if (retryCount < maxRetryCount) {
                handler.postDelayed(inBackground(new Runnable() {
                    @Override
                    public void run() {
                        commonPostSyns();
                    }
                }), retryDelay);
            } else {
                LogUtil.errorDB(TAG, "commonPostSyns Exception :", e, callBack.msgTag.getMethod());
                callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
            }
        }
    }

    /**
     * Same enqueue-and-retry flow as commonGet. The two differ only in their log text.
     */
    public void commonPost() {
        if (request == null) {
            return;
        }
        try {
            Call call = getOkHttpClient().newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e(TAG, "onFailure Failure--->" + e.getMessage());
                    retryCount++;
                    if (retryCount < maxRetryCount) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                commonPost();
                            }
                        }, retryDelay);
                    } else {
                        LogUtil.errorDB(TAG, "commonPost Exception :", e, callBack.msgTag.getMethod());
                        callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
                    }

                }

                @Override
                public void onResponse(Call call, Response response) {
                    LogUtil.i(TAG, "response code : " + response.code());
                    // Runs on OkHttp's callback thread. Every code, including non-200, is resolved
                    // in handleResponse without a retry.
                    handleResponse(response);
                }
            });
        } catch (Throwable e) {
            LogUtil.e(TAG, "Exception Failure--->" + e.getMessage());
            retryCount++;
            if (retryCount < maxRetryCount) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commonPost();
                    }
                }, retryDelay);
            } else {
                LogUtil.errorDB(TAG, "commonPost Exception :", e, callBack.msgTag.getMethod());
                callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
            }
        }
    }


    /**
     * Only status 200 counts as success. string() reads the whole body, which closes it, before it
     * is handed to onSuccess.
     */
    private void handleResponse(Response response) {
        if (response.code() != 200) {
            handleResponseError(response);
            return;
        }
        try {
            String finalJsonstr = response.body().string();
            LogUtil.i(TAG, "handleResponse---> ");
            callBack.onSuccess(finalJsonstr);
        } catch (IOException ie) {
            LogUtil.errorDB(TAG, "IOException--->",ie,callBack.msgTag.getMethod());
            callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, "Exception--->", e, callBack.msgTag.getMethod());
            callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
        }
    }


    /**
     * Reads the error body only for logging. Empty and non-empty bodies both end in doFailed with
     * the same NETWORK_REQUEST_FAIL code. The status code is logged but not passed on, and an
     * empty body also goes to errorDB.
     */
    private void handleResponseError(Response response) {
        try {
            String jsonstr = response.body().string();

            if (TextUtils.isEmpty(jsonstr)) {
                LogUtil.errorDB(TAG, "response.body() is empty", callBack.msgTag.getMethod());
                callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
                return;
            }

            LogUtil.i(TAG, "handleResponseError---> " + jsonstr);
            int responseCode = response.code();
            LogUtil.i(TAG, "responseCode---> " + responseCode);
            callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, "Exception--->", e, callBack.msgTag.getMethod());
            callBack.doFailed(new ErrorInfo(ErrorCode.NETWORK_REQUEST_FAIL));
        }
    }
}
