/*
 * Downloads an APK over HTTP with resume support and then passes it to the system package
 * installer. start probes the URL on a pool thread to learn its length and an optional MD5 header,
 * then posts to a main-thread Handler. That handler either reuses a finished file recorded in
 * SPUtil or runs DownLoadThread, which writes into a RandomAccessFile from the saved byte offset
 * using a Range request. Progress, completion and failure all come back as Handler messages, so
 * dialogs are only touched on the main looper, while downSize and totalSize are written by the
 * worker and read by the handler. Offset, total size, path and version persist under downtool_*
 * keys so a later start can resume or skip the transfer, and installApk checks the MD5 before it
 * launches the installer or the unknown-sources settings screen.
 */
package com.gallerel.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.gallerel.common.RequestCode;
import com.gallerel.core.LogHelper;
import com.gallerel.core.UXImpl;
import com.gallerel.open.Extend;
import com.gallerel.ui.CustomDialog;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SPUtil;
import com.gallerel.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Instances are kept by name in INSTANCES and obtained through getInstance. Each one has its own
 * URL, progress fields, dialogs and thread pool, but all of them read and write the same
 * downtool_* preference keys.
 */
@SuppressWarnings("unused")
public class AppDownloadUtils {

    static {
        Objects.toString(Environment.getExternalStorageDirectory());
    }

    public static final String LOG_TAG = "AppDownloadUtils";
    private static final int MESSAGE_DOWN_LOAD_SUCCESS = 1;
    private static final int MESSAGE_DOWN_LOAD_FAIL = 2;
    private static final int MESSAGE_DOWN_LOAD_PROGRESS = 3;
    private static final int MESSAGE_DOWN_LOAD_FAIL_CAN_RESUME = 4;
    private static final int MESSAGE_MD5_CHECK_SUCC = 5;
    public Activity activity;
    public File apkFile;
    public String filePath;
    public String downUrl;
    public String md5Key;
    public String fileMd5;//标准md5
    public CustomDialog retryDialog;
    /**
     * Cleared by stop(). The copy loop in DownLoadThread checks it after each chunk, so clearing
     * it ends the transfer within one read. It is volatile because the main thread writes it and
     * the worker reads it.
     */
    public volatile boolean downloading;
    /**
     * Expected byte count of the APK. It is written by DownLoadThread and by the MD5_CHECK_SUCC
     * branch, and compared with downSize to decide whether a download is complete.
     */
    public long totalSize;
    /**
     * Bytes already in the file. It is also the offset for the next Range request and the value
     * saved on each progress message.
     */
    public long downSize;
    public final SPUtil spUtil;
    /**
     * 下载的版本号
     */
    public long versionCode;
    /**
     * 线程池
     */
    public final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 50L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(2000));
    public DownloadDialog downloadDialog;
    public DownLoadThread downloadThread;
    /**
     * Opened by DownLoadThread on each run and closed in its finally block.
     */
    public RandomAccessFile randomAccessFile = null;
    public CustomDialog installDialog;
    /**
     * 下载类型（0：app下载，1：core更新下载），core更新下载按取消或者确定时做的不同操作
     */
    public int downloadType = 0;
    /**
     * Set by the probe in start from the HTTP Content-Length, which is -1 when the server sends
     * none and 0 when the probe fails. It is the reference total for the next download run.
     */
    public long contentLength;//当前加载包的总大小
    /**
     * 下到一半是否可以重试
     */
    public boolean canResume = true;

    //线程
    public class DownLoadThread extends Thread {
        /**
         * Runs on the pool. It reconciles the saved progress with the probed length, requests the
         * remaining bytes with a Range header, appends them to a file under getFilesDir(), and
         * reports each chunk, the end of the stream or an IOException to handler.
         */
        @Override
        public void run() {
            super.run();
            InputStream in = null;
            if (!TextUtils.isEmpty(downUrl)) {
                LogUtil.i(LOG_TAG, "start downloadFile...");
                // Snapshot of the length from the latest probe; the saved totalSize must equal it
                // for a resume.
                long currentApkSize = contentLength;
                File file;
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(downUrl).openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setConnectTimeout(8000);
                    urlConnection.setReadTimeout(8000);
                    //获取下载的apk的总大小
                    totalSize = spUtil.getLong("downtool_totalSize");
                    downSize = spUtil.getLong("downtool_downSize");//当前已下载
                    long apkVersion = spUtil.getLong("downtool_version_code");
                    LogUtil.d(LOG_TAG, "mSPUtildownSize: " + downSize);
                    LogUtil.d(LOG_TAG, "mSPUtiltotalSize: " + totalSize);
                    LogUtil.d(LOG_TAG, "contentLength: " + currentApkSize);

                    // A saved offset at or past the total, or below 1, cannot be resumed. For
                    // example, 2048000 of 2048000 restarts at byte 0.
                    if (downSize >= totalSize || downSize < 1) {
                        downSize = 0;
                    }

                    // Start over when the server length changed, no valid total was saved, or the
                    // versionCode differs. For example, a saved total of 2048000 against a probed
                    // 3000000 gives downSize 0 and totalSize 3000000.
                    if (totalSize != currentApkSize || totalSize < 1 || versionCode != apkVersion) {
                        downSize = 0;
                        totalSize = currentApkSize;
                    }
                    LogUtil.i(LOG_TAG, "setRequestProperty downSize: " + downSize);
                    // Saved before the request so the MD5_CHECK_SUCC branch of a later start can
                    // compare it with a new probe.
                    spUtil.put("downtool_totalSize", currentApkSize);
                    // Requests only the bytes from downSize onward; with downSize 0 this is the
                    // whole file.
                    urlConnection.setRequestProperty("Range", "bytes=" + downSize + "-");

                    // A probe without Content-Length leaves -1 here; clamping keeps the progress
                    // bar maximum non-negative.
                    totalSize = Math.max(totalSize, 0);

                    if (null != downloadDialog) {
                        // The progress bar works in int, so sizes are cast; the percentage text
                        // uses the long values.
                        downloadDialog.getmProgressBar().setMax((int) totalSize);//最大值
                        downloadDialog.getmProgressBar().setProgress((int) downSize);//当前值

                    }
                    //下载到本地路径
                    String appName = downUrl.substring(downUrl.lastIndexOf("/"));
                    LogUtil.i(LOG_TAG, "appName: " + appName);
                    filePath = activity.getFilesDir() + appName;
                    LogUtil.i(LOG_TAG, "filePath: " + appName);
                    file = new File(filePath);
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    // Recorded so a later start can find a finished or partial file.
                    spUtil.put("downtool_downPath", filePath);

                    randomAccessFile = new RandomAccessFile(file, "rw");
                    //读取流
                    in = urlConnection.getInputStream();
                    // A server that ignores Range answers 200 with the full body, so writing must
                    // then start from 0 instead of from the saved offset.
                    if (downSize > 0 && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        downSize = 0;
                    }
                    // Truncating to the resume offset drops any bytes written after the last
                    // recorded downSize, so the file length and downSize agree before appending.
                    randomAccessFile.setLength(downSize);
                    randomAccessFile.seek(downSize);
                    byte length[] = new byte[1 * 1024];
                    int len;
                    // Exits at end of stream or once stop() clears downloading. Each 1 KB chunk
                    // advances downSize and posts a progress message.
                    while ((len = in.read(length)) != -1 && downloading) {
                        randomAccessFile.write(length, 0, len);
                        downSize += len;
                        handler.sendEmptyMessage(MESSAGE_DOWN_LOAD_PROGRESS);
                    }
                    // Also posted when the loop ended through stop(). The handler installs only
                    // when downSize equals totalSize, so a stopped partial file is not installed.
                    handler.sendMessage(handler.obtainMessage(MESSAGE_DOWN_LOAD_SUCCESS, file));

                } catch (IOException e) {
                    e.printStackTrace();
                    // With a network, the failure is reported as resumable while canResume holds;
                    // without one it is a plain failure. Both messages lead to the retry dialog.
                    if (isNetworkConnected(activity)) {
                        if (canResume) {//可以继续下载
                            handler.sendEmptyMessage(MESSAGE_DOWN_LOAD_FAIL_CAN_RESUME);
                        } else { //不可以继续下载
                            handler.sendEmptyMessage(MESSAGE_DOWN_LOAD_FAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(MESSAGE_DOWN_LOAD_FAIL);
                    }
                    LogUtil.errorDB(LOG_TAG, e);
                } finally {
                    // The file is closed before the stream, and a close failure is only printed.
                    try {
                        if (randomAccessFile != null) {
                            randomAccessFile.close();
                        }

                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An empty URL fails at once, which also brings up the retry dialog.
                LogUtil.e(LOG_TAG, "----url is null");
                LogUtil.waringDB(LOG_TAG, "downloadFile url is empty");
                handler.sendEmptyMessage(MESSAGE_DOWN_LOAD_FAIL);
            }
        }
    }


    /**
     * True only on API 26 and up when the package may request installs; below 26 it returns false,
     * and installApk only calls it on 26 and up.
     */
    public static boolean isHasInstallPermissionWithO(Context context) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return false;
    }


    /**
     * 判断是否有网络连接
     */
    public static boolean isNetworkConnected(Context m) {
        // A null context or no active network counts as offline; otherwise the active network's
        // isAvailable decides.
        if (m != null) {
            ConnectivityManager cm = (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

    /**
     * Unlike isNetworkConnected, this does not handle a null context. It returns true only when
     * the active network is Wi-Fi.
     */
    public static boolean isWifi(Context m) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 在不同的activity间共享安装未知apk的result
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every registered instance that has a URL gets the result, whichever activity received
        // it. Only REQUEST_CODE_APP_INSTALL triggers checkInstallApk, and resultCode is only
        // logged. Returning from the unknown-sources screen therefore brings back the install
        // dialog, whose confirm checks the permission again.
        Set<String> keySet = INSTANCES.keySet();
        for (String key : keySet) {
            AppDownloadUtils instance = INSTANCES.get(key);
            if (TextUtils.isEmpty(instance.downUrl)) {
                //没有url，跳过该实例
                continue;
            }
            LogUtil.i(LOG_TAG, "onActivityResult: " + requestCode);
            LogUtil.i(LOG_TAG, "onActivityResult resultCode: " + resultCode);
            if (requestCode == RequestCode.REQUEST_CODE_APP_INSTALL) {
                instance.checkInstallApk();
            }
        }
    }

    /**
     * 异常下载的重试
     */
    public final void showRetryDialog() {
        // Stopping first ends any running transfer, closes the progress dialog and resets
        // canResume before the dialog appears.
        stop();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is built once per instance and shown again on later failures.
        if (retryDialog != null) {
            retryDialog.show();
            return;
        }

        // The cancel listener, labelled with the re-download string, restarts from the probe
        // through start. The confirm listener calls appExit.
        retryDialog = new CustomDialog.Builder(activity)
                .setContent(ResUtil.getString(activity, "gallerel_net_re_down_cont"))
                .setListenerCancle(new CustomDialog.onClickButton() {
                    @Override
                    public void onClick(View view) {
                        retryDialog.dismiss();
                        start(activity);
                    }
                })
                .setListenerConfirm(new CustomDialog.onClickButton() {
                    @Override
                    public void onClick(View view) {
                        UXImpl.getInstance().getApplication().appExit();
                    }
                })
                .setClickDismiss(false)
                .setSigleBtn(false)
                .setConfirmButtonGray(true)
                .setCanBack(false)
                .setTextCancel(ResUtil.getString(activity, "gallerel_net_re_down"))
                .setTextConfirm(ResUtil.getString(activity, "gallerel_dialog_get_config_exit"))
                .build();
        retryDialog.show();

    }


    /**
     * Bound to the main looper so all dialog and view work happens on the UI thread; the probe and
     * DownLoadThread only post message codes here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //下载完成
                case MESSAGE_DOWN_LOAD_SUCCESS:
                    // msg.obj is the File that DownLoadThread passed with the message.
                    apkFile = (File) msg.obj;
                    // Installs only when every expected byte arrived. A run cut short by stop() or
                    // by a short stream leaves downSize below totalSize, and nothing happens.
                    if (!TextUtils.isEmpty(filePath) && apkFile != null && downSize == totalSize) {
                        stop();
                        installApk(apkFile, filePath);
                    }
                    break;
                //下载中..
                case MESSAGE_DOWN_LOAD_PROGRESS:
                    try {
                        // Saving on every chunk is what lets a later run resume from downSize.
                        // versionCode is saved so that a different version restarts.
                        spUtil.put("downtool_downSize", downSize);
                        spUtil.put("downtool_totalSize", totalSize);
                        spUtil.put("downtool_version_code", versionCode);
                        if (downloadDialog != null) {
                            downloadDialog.getmProgressBar().setProgress((int) downSize);
                            // The percentage uses integer division, for example 512000 * 100 /
                            // 2048000 = 25, and a change from the shown text is logged. With
                            // totalSize 0 the division throws ArithmeticException, which the catch
                            // absorbs.
                            if (!downloadDialog.getmTvPercentage().getText().equals((downSize * 100 / totalSize) + "%")) {
                                LogUtil.e(LOG_TAG, "downSize = " + downSize);
                            }
                            downloadDialog.getmTvPercentage().setText((downSize * 100 / totalSize) + "%");
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    break;
                //下载失败
                case MESSAGE_DOWN_LOAD_FAIL:
                    showRetryDialog();
                    break;
                //下到一半的重试
                case MESSAGE_DOWN_LOAD_FAIL_CAN_RESUME:
                    canResume = false;
                    showRetryDialog();
                    break;
                case MESSAGE_MD5_CHECK_SUCC:
                    // Reached after a successful probe. Without a network it falls back to the
                    // retry dialog, and a download already in progress is left alone.
                    if (isNetworkConnected(activity)) {
                        LogUtil.i(LOG_TAG, "isDownLoder:" + downloading);
                        if (downloading) {
                            return;
                        }
                        /**
                         * 获取之前文件的大小
                         */
                        downSize = spUtil.getLong("downtool_downSize");
                        //获取已下载的apk的总大小
                        totalSize = spUtil.getLong("downtool_totalSize");
                        //获取已下载的apk的路径
                        String savefilePath = spUtil.getString("downtool_downPath");
                        LogHelper.log("savefilePath: ", savefilePath, LOG_TAG);
                        long apkVersion = spUtil.getLong("downtool_version_code");
                        // A saved total that differs from the new probe means the saved state
                        // cannot be reused, so all of it is ignored.
                        if (contentLength != totalSize) {
                            downSize = -1;
                            totalSize = -1;
                            apkVersion = -1;
                            savefilePath = "";
                        }
                        if (!TextUtils.isEmpty(savefilePath)) {
                            File file = new File(savefilePath);
                            LogUtil.i(LOG_TAG, "file size : " + file.length());
                            LogUtil.i(LOG_TAG, "totalSize : " + totalSize);
                            LogUtil.i(LOG_TAG, "downSize : " + downSize);
                            if (file.exists() && file.isFile()) {
                                LogUtil.i(LOG_TAG, savefilePath + " size： " + file.length());
                                // The saved file counts as complete only if the counters match,
                                // its size on disk equals the total, and it is for the requested
                                // versionCode. In that case the install dialog is shown instead of
                                // downloading.
                                if (downSize == totalSize && file.length() == totalSize && versionCode == apkVersion) {
                                    apkFile = file;
                                    filePath = savefilePath;
                                    checkInstallApk();
                                    return;
                                }
                            } else {
                                LogUtil.i(LOG_TAG, "file doesn't exist or is not a file");
                            }
                        }
                        // Falls back to a file finished earlier in this process. It still needs
                        // the saved version to equal versionCode, which fails after the reset
                        // above sets apkVersion to -1.
                        if (!TextUtils.isEmpty(filePath) && apkFile != null && downSize == totalSize && versionCode == apkVersion) {
                            installApk(apkFile, filePath);
                            return;
                        }
                        // Set before the thread starts, so a second probe result arriving
                        // meanwhile returns early above.
                        downloading = true;
                        downloadDialog = new DownloadDialog(activity);
                        downloadDialog.show();
                        //开启子线程下载
                        if (downloadThread == null) {
                            downloadThread = new DownLoadThread();
                        }
                        executor.execute(downloadThread);
                        //埋点
                        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1203");

                    } else {
                        showRetryDialog();
                    }
                    break;
            }
        }
    };

    /**
     * 下载完成后弹出安装对话框
     */
    public void checkInstallApk() {
        LogUtil.i(LOG_TAG, "checkInstallApk:" + filePath);
        LogUtil.i(LOG_TAG, "mFile:" + apkFile);
        LogUtil.i(LOG_TAG, "downSize:" + downSize);
        LogUtil.i(LOG_TAG, "totalSize:" + totalSize);
        // Same completeness test as the success message: nothing is shown unless downSize equals
        // totalSize and both a file and a path are set.
        if (!TextUtils.isEmpty(filePath) && apkFile != null && downSize == totalSize) {
            LogUtil.i(LOG_TAG, "createInstallDialog:");
            // setClickDismiss receives false for type 0 and true for any other type.
            boolean dismiss = downloadType != 0;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Confirm runs installApk again, which checks the MD5 and the install permission each
            // time.
            installDialog = new CustomDialog.Builder(activity)
                    .setContent(ResUtil.getString(activity, "gallerel_download_over_ok"))
                    .setListenerConfirm(new CustomDialog.onClickButton() {
                        @Override
                        public void onClick(View view) {
                            if (downloadType == 1) {//core更新下载：点击安装时将uxsdk的sp缓存置空
                                SPUtil.getInstance(activity).put("UX_Sdk_Core_Version", "");
                            }
                            installApk(apkFile, filePath);
                        }
                    })
                    .setClickDismiss(dismiss)
                    .setSigleBtn(true)
                    .setCanBack(false)
                    .setTextConfirm(ResUtil.getString(activity, "gallerel_download_over_installk"))
                    .build();
            installDialog.show();
        }
    }

    /**
     * 删除小于未更新的文件
     *
     * @param currVersion 当前版本
     */
    public void deleteFile(long currVersion) {
        // Acts only when a version was saved and currVersion is at least that version. For
        // example, saved 120 with current 120 deletes the file, while saved 121 with current 120
        // keeps it.
        String savefilePath = spUtil.getString("downtool_downPath");
        LogUtil.d(LOG_TAG, "deleteFile: " + savefilePath);
        long apkVersion = spUtil.getLong("downtool_version_code");

        if (apkVersion > 0 && currVersion >= apkVersion && !TextUtils.isEmpty(savefilePath)) {
            File file = new File(savefilePath);
            if (file.exists() && file.isFile()) {
                //当前版本不小于下载版本，删除已下载文件
                file.delete();
                filePath = null;
                apkFile = null;
                // -1 and an empty path mark that nothing is saved; apkVersion -1 also keeps this
                // method from deleting again.
                spUtil.put("downtool_downSize", -1L);
                spUtil.put("downtool_totalSize", -1L);
                spUtil.put("downtool_downPath", "");
                spUtil.put("downtool_version_code", -1L);
            } else {
                LogUtil.i(LOG_TAG, "file doesn't exist or is not a file");
            }
        }
    }

    /**
     * 提供给外部调用的方法，开启下载（涉及到联网操作，所以要放在子线程中）
     */
    public void start(Activity context) {
        // Both checks run on the calling thread before anything is queued. The activity is then
        // stored for dialogs and installation.
        if (TextUtils.isEmpty(downUrl)) {
            ToastUtil.show("下载地址为空！");
            return;
        }

        if (context == null || context.isFinishing()) {
            ToastUtil.show("Context is null 1");
            return;
        }
        activity = context;

        // Probe on the pool: a plain connection, GET by default, reads the response code, the
        // optional MD5 header and Content-Length, then disconnects.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                int contentLength = 0;
                boolean probeOk = false;
                try {
                    conn = (HttpURLConnection) new URL(downUrl).openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    LogUtil.i(LOG_TAG, "---getContentLength = " + conn.getResponseCode());
                    // Only a 200 counts as success; any other code or an IOException posts
                    // MESSAGE_DOWN_LOAD_FAIL.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        // md5Key names the response header that carries the expected digest; when
                        // it is empty, fileMd5 keeps its previous value.
                        if (!TextUtils.isEmpty(md5Key)) {
                            fileMd5 = conn.getHeaderField(md5Key);
                        }
                        LogUtil.i(LOG_TAG, "---Md5Key = " + md5Key);
                        LogUtil.i(LOG_TAG, "---fileMD5 = " + fileMd5);
                        LogUtil.i(LOG_TAG, "---getContentLength = " + conn.getContentLength());
                        contentLength = conn.getContentLength();
                        probeOk = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.errorDB(LOG_TAG, e);
                } finally {
                    try {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                // The field is written before the message is posted, so the handler sees this
                // probe's length; a failed probe leaves it 0.
                AppDownloadUtils.this.contentLength = contentLength;
                handler.sendEmptyMessage(probeOk ? MESSAGE_MD5_CHECK_SUCC : MESSAGE_DOWN_LOAD_FAIL);
            }
        });
    }


    public void stop() {
        // The worker notices this after its current read. executor.remove only takes the thread
        // off the queue if it has not started yet.
        downloading = false;
        if (null != downloadDialog) {
            downloadDialog.dismiss();
        }
        if (null != downloadThread) {
            executor.remove(downloadThread);
            // Dropping the reference makes the next download create a new DownLoadThread.
            downloadThread = null;
        }
        canResume = true;//每次停止后，状态重置为可以续传
    }

    /**
     * 获取文件MD5值
     *
     * @param file 文件流路径
     * @return MD5值
     */
    public static String getFileMD5(File file) {
        // Reads the file in 1 KB blocks and returns 32 lowercase hex digits, or null if MD5 is
        // unavailable or reading fails. installApk compares the result with fileMd5 exactly, case
        // included.
        StringBuilder sb = null;
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (messageDigest != null) {
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = fis.read(buffer)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
                byte[] bt = messageDigest.digest();
                sb = new StringBuilder();
                for (byte b : bt) {
                    // %02x keeps leading zeros, so byte 0x0a becomes "0a".
                    sb.append(String.format("%02x", b));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * 存放各实例
     */
    public static final HashMap<String, AppDownloadUtils> INSTANCES = new HashMap<>();


    /**
     * 私有构造函数
     */
    private AppDownloadUtils() {
        // Each instance reads preferences through the application context and holds no activity
        // until start.
        spUtil = SPUtil.getInstance(UXImpl.getInstance().getApplication());
    }


    /**
     * 实例化
     *
     * @return AppDownloadUtils实例
     */
    public static AppDownloadUtils getInstance(String instanceName) {
        // A null or empty name maps to the default key, so getInstance() and getInstance("")
        // return the same object.
        if (TextUtils.isEmpty(instanceName)) {
            instanceName = "spUtils";
        }
        AppDownloadUtils instance = INSTANCES.get(instanceName);
        if (instance == null) {
            // The map is read again inside the class lock before creating, so callers that reach
            // the lock together get the instance the first one stored.
            synchronized (AppDownloadUtils.class) {
                instance = INSTANCES.get(instanceName);
                if (instance == null) {
                    instance = new AppDownloadUtils();
                    INSTANCES.put(instanceName, instance);
                }
            }
        }
        return instance;
    }

    /**
     * 实例化
     *
     * @return AppDownloadUtils实例
     */
    public static AppDownloadUtils getInstance() {
        return getInstance("");
    }

    public AppDownloadUtils setDownUrl(String downUrl, long versionCode, String md5Key) {
        // Uses type 0.
        return setDownUrl(downUrl, versionCode, md5Key, 0);
    }

    public AppDownloadUtils setDownUrl(String downUrl, long versionCode, String md5Key, int type) {
        // Only stores values; nothing runs until start(Activity).
        this.downUrl = downUrl;
        this.versionCode = versionCode;
        this.md5Key = md5Key;
        this.downloadType = type;
        return this;
    }

    /**
     * apk文件安装
     *
     * @param file     apk文件
     * @param fileName 文件路径
     */
    public void installApk(File file, String fileName) {
        // The check passes when there is no expected digest (empty md5Key or missing header), and
        // also when file is null.
        boolean md5CheckSuccess = true;
        if (!TextUtils.isEmpty(fileMd5)) {
            LogUtil.i(LOG_TAG, "checkMd5 fileMD5: " + fileMd5);
            if (file != null) {
                String downFileMd5 = getFileMD5(file);
                LogHelper.log("downFilMd5: ", downFileMd5, LOG_TAG);
                if (!fileMd5.equals(downFileMd5)) {
                    LogUtil.w(LOG_TAG, "check fail ");
                    md5CheckSuccess = false;
                } else {
                    LogUtil.w(LOG_TAG, "check succ ");
                }
            } else {
                LogUtil.w(LOG_TAG, "check succ ");
            }
        }

        // Dialogs and intents need a live activity; a finishing one ends the call without any
        // message.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!md5CheckSuccess) {
            // A version this large satisfies currVersion >= apkVersion for any saved version up to
            // it, so the failed file and its saved progress are removed.
            deleteFile(999999999L);
            if (null != installDialog) {
                installDialog.dismiss();
            }

            // Confirm starts over from the probe, and because the saved state was reset, the file
            // is downloaded again.
            CustomDialog md5CheckDialog = new CustomDialog.Builder(activity)
                    .setContent(ResUtil.getString(activity, "gallerel_download_check_fail"))
                    .setListenerConfirm(new CustomDialog.onClickButton() {
                        @Override
                        public void onClick(View view) {
                            start(activity);
                        }
                    }).setClickDismiss(true)
                    .setSigleBtn(true)
                    .setCanBack(false)
                    .setTextConfirm(ResUtil.getString(activity, "gallerel_dialog_button_ok"))
                    .build();
            md5CheckDialog.show();
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // API 26 and up need the per-app unknown-sources permission. The settings screen is opened
        // for REQUEST_CODE_APP_INSTALL, and installation waits for onActivityResult.
        if (Build.VERSION.SDK_INT >= 26) {
            if (!isHasInstallPermissionWithO(activity)) {
                if (activity != null) {
                    activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), RequestCode.REQUEST_CODE_APP_INSTALL);
                }
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri fileUri;
        //判断是7.0android 7.0 以后，对私有目录文件读取的适配
        if (Build.VERSION.SDK_INT >= 24) {
            String AUTHRITIES = activity.getPackageName() + ".ux.fileprovider";
            LogHelper.log("AUTHRITIES  ", AUTHRITIES, LOG_TAG);
            fileUri = FileProvider.getUriForFile(activity, AUTHRITIES, file);
            LogUtil.i(LOG_TAG, "installApk url = " + fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before API 24 the file path is turned into a URI directly.
            fileUri = Uri.fromFile(new File(fileName));
        }
        //埋点
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1204");
        // NEW_TASK together with the package-archive MIME type lets the system installer handle
        // the URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        // Launched from UXImpl's current activity rather than the stored one, with the same
        // request code as the settings screen.
        UXImpl.getInstance().getActivity().startActivityForResult(intent, RequestCode.REQUEST_CODE_APP_INSTALL);
    }

}
