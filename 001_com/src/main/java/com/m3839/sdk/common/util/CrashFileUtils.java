/*
 * Saves a crash report to a file and uploads it later. saveCrashInfoInFile writes process and
 * thread details plus the throwable's stack traces to a timestamped file under the app's external
 * "logs" directory, and records the file's path in preferences. On a later call, reportCrashLog
 * reads that path, sends the whole file through LogReportHelper and clears the path. The stored
 * path is the only link between the two steps, so saving must happen before reporting can find
 * anything.
 */
package com.m3839.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.m3839.sdk.common.helper.LogReportHelper;
import com.m3839.sdk.common.http.listener.OnHttpRequestListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CrashFileUtils {

    //用于格式化日期,作为日志文件名的一部分
    public static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Static and overwritten by each save, so it holds only the header of the latest saved crash.
     */
    public static String crashInfo;

    public static void saveCrashInfoInFile(Context context, Throwable e) {

        //添加进程与线程信息
        StringBuilder buffer = new StringBuilder();
        buffer.append("该App信息:");
        buffer.append("\n进程号:").append(android.os.Process.myPid());
        buffer.append("\n当前线程号:").append(android.os.Process.myTid());
        buffer.append("\n当前调用该进程的用户号:").append(android.os.Process.myUid());
        buffer.append("\n当前线程ID:").append(Thread.currentThread().getId());
        buffer.append("\n当前线程名称:").append(Thread.currentThread().getName());
        buffer.append("\n主线程ID:").append(context.getMainLooper().getThread().getId());
        buffer.append("\n主线程名称:").append(context.getMainLooper().getThread().getName());
        buffer.append("\n主线程优先级:").append(context.getMainLooper().getThread().getPriority());
        buffer.append("\n\n");
        crashInfo = buffer.toString();

        PrintWriter writer = null;
        try {
            // getExternalFilesDir returns null when external storage isn't available; then nothing
            // is written or recorded.
            File logDir = context.getExternalFilesDir("logs");
            if (logDir == null) {
                return;
            }
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            //获取异常发生的时间
            String dateString = dateFormat.format(new Date(System.currentTimeMillis()));
            //定义文件的名称
            String path = context.getPackageName() + "_" + dateString + ".txt";
            // Names look like <package>_<yyyy-MM-dd HH:mm:ss>.txt. The time has second precision,
            // so two saves in the same second reuse one file, and FileWriter without append then
            // overwrites it.
            File file = new File(logDir, path);
            if (!file.exists()) {
                boolean newFile = file.createNewFile();
                if (!newFile) {
                    return;
                }
            }

            // The path is stored before the content is written, so a failed write still leaves a
            // path to a possibly empty file for reportCrashLog.
            PreferencesUtils.saveCrashFilePath(context, file.getAbsolutePath());

            writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            //写入进程与线程信息
            writer.println(crashInfo);
            //写入异常信息
            e.printStackTrace(writer);
            // After the full trace, each cause in the chain is printed again on its own, walking
            // getCause until it returns null.
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(writer);
                cause = cause.getCause();
            }
            System.out.println("tester 存储完成");
        } catch (Exception e2) {
            System.out.println("tester e =" + e2.getMessage());
            e2.printStackTrace();
        } finally {
            if (writer != null) {
                // Closing flushes the buffered writer; without it the report could stay in memory
                // and the file be left empty.
                writer.close();
            }
        }
    }

    public static void reportCrashLog(Context context) {
        System.out.println("tester reportCrashLog");
        String filePath = PreferencesUtils.getCrashFilePath(context);
        System.out.println("tester reportCrashLog filePath = " + filePath);
        // A null or empty path means no report is pending.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        // A missing or unreadable file ends in the IOException catch and the saved path is cleared.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // A line break is appended after every line read, the last one included, whatever
                // line endings the file had.
                content.append(line).append("\n");
            }
            // The report carries the file text under errorMsg, together with fixed action, bizType
            // and sdkVersion values.
            HashMap<String, Object> map = new HashMap<>();
            map.put("errorMsg", content.toString());
            map.put("action", "奔溃日志上报");
            map.put("bizType", "common");
            map.put("sdkVersion", "1.4.4.4");
            LogReportHelper.reportLog(map, null, new OnHttpRequestListener() {
                @Override
                public void onResponseSuccess(String result) throws Exception {
                    System.out.println("tester reportCrashLog onResult");
                    // The saved path is cleared on success, so the same file isn't sent
                    // twice. On error it stays and is sent again on the next call; the file itself
                    // is never deleted.
                    PreferencesUtils.saveCrashFilePath(context, "");
                }

                @Override
                public void onResponseError(int code, String message) {
                    System.out.println("tester reportCrashLog code = " + code + ", message = "+ message);
                }
            });
        } catch (IOException ex) {
            ex.printStackTrace();
            PreferencesUtils.saveCrashFilePath(context, "");
        }
    }

    public static String getCrashLogPath(Context context) {
        String logDir = "crashLogs";
        // Returns <external files>/crashLogs/crashLogs: the name is used for the directory that
        // getExternalFilesDir creates and again as the last path part, which is not created here.
        // It returns null when external storage is unavailable. This location differs from the
        // "logs" directory that saveCrashInfoInFile writes to.
        File logFileDir = context.getExternalFilesDir(logDir);
        if (logFileDir == null) {
            return null;
        }
        return logFileDir.getAbsolutePath() + File.separator + logDir;
    }
}
