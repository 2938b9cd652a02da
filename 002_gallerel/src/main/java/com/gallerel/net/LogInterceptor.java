/*
 * Times and logs every request that passes through the OkHttp chain: URL, request body, Host
 * header, status code, response body and elapsed milliseconds. The log is written in a finally
 * block, so it also appears when the call fails. A response body can be read only once, so it is
 * read into a string and the response is rebuilt with a new body of the same media type for the
 * rest of the chain and the caller. When built with true, failures go to LogUtil.errorDB;
 * otherwise they go to the error log. Either way the failure is rethrown.
 */
package com.gallerel.net;

import com.gallerel.common.UrlConsts;
import com.gallerel.util.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LogInterceptor implements Interceptor {
    /**
     * When true, failures are written through errorDB with the request's UrlConsts method. HttpOk
     * sets it only on the last attempt.
     */
    private boolean status;
    public LogInterceptor(boolean isreport){
        status = isreport;
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        long t1 = System.currentTimeMillis();
        String responseBody = null;
        String responseCode = null;
        String requestUrl = null;
        String requestParams = null;
        String host = null;
        UrlConsts httpTag = null;
        String slog = "\n **************************************";
        okhttp3.Response response;
        try {
            Request request = chain.request();
            requestUrl = request.url().toString();
            slog = "\n **************************************";
            requestParams = getRequestBody(request);
            slog = "\n **************************************";
            // The request tag must be a UrlConsts, because the catch and finally blocks call
            // getMethod on it.
            httpTag = (UrlConsts) request.tag();
            slog = "\n **************************************";
            host = request.header("Host");
            slog = "\n **************************************";
            //本次请求处理时间
            okhttp3.Response resp = chain.proceed(request);
            slog = "\n **************************************";
            // Reads and closes the original body, which is why a replacement body is built below.
            responseBody = resp.body().string();
            slog = "\n **************************************";
            responseCode = String.valueOf(resp.code());
            MediaType mediaType = resp.body().contentType();
            okhttp3.Response.Builder builder = resp.newBuilder();
            slog = "\n **************************************";
            // The new body carries the same bytes and content type, so callers can still read the
            // response.
            response = builder.body(ResponseBody.create(mediaType, responseBody)).build();
        } catch (Throwable e) {
            if (status == true) {
                LogUtil.errorDB("LogInterceptor", e, httpTag.getMethod());
            } else {
                LogUtil.e("LogInterceptor", e.getMessage());
            }
            // Rethrown so the call fails and the retry logic in HttpOk runs.
            throw e;
        } finally {
            long t2 = System.currentTimeMillis();
            String spaceTime = String.valueOf((t2 - t1));
            // Any field not reached before a failure is printed as null.
            LogUtil.i("LogInterceptor", "\n **********************************\n responseTime = " + spaceTime + "(ms)\n requestUrl = " + requestUrl + "\n method = " + httpTag.getMethod() + "\n params = " + requestParams + "\n responseCode = " + responseCode + "\n responseBody = " + responseBody + "\n header->host = " + host + slog );
        }
        return response;
    }

    /**
     * Copies the request body into an okio Buffer and decodes it as UTF-8 for the log. Returns an
     * empty string when there is no request, no body, or the copy fails.
     */
    private String getRequestBody(Request request) {
        String requestContent = "";
        if (request == null) {
            return requestContent;
        }
        RequestBody requestBody = request.body();
        if (requestBody == null) {
            return requestContent;
        }
        Buffer buffer = null;
        try {
            //用来存放请求的内容
            buffer = new Buffer();
            //把请求体中的内容读到缓冲区中
            requestBody.writeTo(buffer);
            //设置读取的字符串的编码格式
            Charset charset = Charset.forName("utf-8");
            //读取请求和并把请求内容放到字符串中
            requestContent = buffer.readString(charset);
            return requestContent;
        } catch (Throwable e) {
            if (status == true) {
                UrlConsts httpTag = (UrlConsts) request.tag();
                LogUtil.errorDB("LogInterceptor", e, httpTag.getMethod());
            } else {
                LogUtil.e("LogInterceptor", e.getMessage());
            }
        }
        return requestContent;
    }

}
