/*
 * Downloads one URL to a local file on a new background thread for each call. It reports start,
 * progress, completion or failure to an IZSUpdateListener. Every callback is posted through the
 * shared main-looper Handler, so listener methods run on the UI thread in the order they were
 * posted. The connection, input stream and file stream are released in the finally block whatever
 * the outcome.
 */
package com.gallerel.http;

import android.os.Handler;
import android.os.Looper;

import com.gallerel.util.LogUtil;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyHttpClient {
    private static final String TAG = "MyHttpClient";
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 在后台线程下载文件，并在主线程回调下载进度
     */
    public static void downLoad(String url, String fileName, final IZSUpdateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    URL serverUrl = new URL(url);
                    connection = (HttpURLConnection) serverUrl.openConnection();
                    // Timeouts are in milliseconds: 10 s to connect and 5 s for each blocking
                    // read.
                    connection.setReadTimeout(5000);
                    connection.setConnectTimeout(10000);
                    connection.setRequestProperty("Charset", "UTF-8");
                    connection.setRequestMethod("GET");
                    //************** 核心功能：获取下载文件的总大小 **************
                    final int totalSize = connection.getContentLength();
                    // onStartUpdating fires before the response code is checked, so it is also
                    // delivered for error responses; totalSize is -1 when the server sends no
                    // Content-Length.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //开始下载回调
                            listener.onStartUpdating(totalSize);
                        }
                    });
                    int responseCode = connection.getResponseCode();
                    // Only 200 counts as success; any other status, such as 206 or 404, is passed
                    // to onUpdateFailed unchanged.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        inputStream = connection.getInputStream();
                        if (inputStream != null) {
                            LogUtil.i(TAG, "fileName:" + fileName);
                            //下载文件
                            fileOutputStream = new FileOutputStream(fileName);
                            // Copies in 1 KB chunks, and each chunk read posts one progress
                            // callback, so a large file queues many main-thread messages.
                            final byte[] buffer = new byte[1024];
                            //记录已下载文件大小
                            long sum = 0;
                            //记录每次下载大小
                            int number = 0;
                            //读到末尾则number=-1
                            while ((number = inputStream.read(buffer)) != -1) {
                                // 更新已完成下载的文件大小
                                sum += number;
                                // Progress uses the long running total, so sum * 100 does not
                                // overflow int. For example, totalSize 2048 gives 50 after 1024
                                // bytes and 100 after 2048 bytes. With an unknown size of -1,
                                // every update reports 0.
                                fileOutputStream.write(buffer, 0, number);
                                // 已完成的下载百分比
                                final int progress = totalSize > 0 ? (int) (sum * 100 / totalSize) : 0;
                                //更新下载进度
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onUpdateProgress(progress);
                                    }
                                });
                            }
                            // Completion is posted only after the read loop reaches end of stream;
                            // a read or write error skips it and lands in the catch instead.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onUpdateCompleted();
                                }
                            });
                        }
                        // Closing here lets a close failure reach the catch block; the second
                        // close in finally then has no further effect.
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                    } else {
                        LogUtil.e(TAG, "run: url not exist");
                        final int responseCodeTemp = responseCode;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUpdateFailed(responseCodeTemp);
                            }
                        });
                    }
                } catch (Throwable e) {
                    // Any Throwable, including a malformed URL or an unwritable fileName, is
                    // logged and reported as failure code -1, which no HTTP status uses.
                    LogUtil.errorDB(TAG, e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdateFailed(-1);
                        }
                    });
                } finally {
                    closeQuietly(fileOutputStream);
                    closeQuietly(inputStream);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Closes a resource if it is not null, and logs and swallows any IOException so a failed close
     * cannot stop the cleanup of the others.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.errorDB(TAG, e);
            }
        }
    }

}
