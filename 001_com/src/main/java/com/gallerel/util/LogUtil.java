/*
 * Prints log lines under one fixed tag and also stores warnings and errors in an SQLite table. d,
 * i and v print only while isDebugEnabled is true; e and w always print. The DB methods print
 * first, then queue a LogWriteTask on a single-thread executor. That task's addLogDB asks
 * LogLimitCount for quota before inserting a row shaped like getSql's table. Exception variants
 * render the stack trace on that same executor and queue the write behind it.
 */
package com.gallerel.util;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.gallerel.core.SQLiteHelper;
import com.gallerel.core.UXImpl;
import com.gallerel.open.GalleRelApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * log日志工具
 */
public class LogUtil {
    public static String TABLENAME = "uxlog";
    /**
     * Set once when the class loads, so it stays the same for the whole process run.
     */
    public static final String sessionId = System.currentTimeMillis() + "";

    private static final String LOG_FLAG = "gallerel";

    public static void d(String tag, String string) {
        if (isDebugEnabled())
            Log.d(LOG_FLAG, "[" + tag + "]" + " " + string);
    }

    public static void e(String tag, String string) {
        Log.e(LOG_FLAG, "[" + tag + "]" + " " + string);
    }

    /**
     * Prints the stack trace, causes included, into a memory buffer and re-reads it line by line,
     * so every line, the last one too, ends in a newline. Any failure yields an empty string.
     */
    public static String getExceptionString(Throwable e) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            e.printStackTrace(new java.io.PrintStream(buf));
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buf.toByteArray())));
            StringBuilder exceptions = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                exceptions.append(line).append("\n");
            }
            reader.close();
            return exceptions.toString();
        } catch (Throwable e1) {
            return "";
        }
    }

    public static void i(String tag, String string) {
        if (isDebugEnabled())
            Log.i(LOG_FLAG, "[" + tag + "]" + " " + string);
    }

    public static void v(String tag, String string) {
        if (isDebugEnabled())
            Log.v(LOG_FLAG, "[" + tag + "]" + " " + string);
    }

    public static void w(String tag, String string) {
        Log.w(LOG_FLAG, "[" + tag + "]" + " " + string);
    }

    // database log level

    /**
     * 严重错误信息录入等级值
     */
    private static final int criticalLevel = 4;
    /**
     * 错误信息录入等级值
     */
    private static final int errorLevel = 3;
    /**
     * 警告信息录入等级值
     */
    private static final int warningLevel = 2;

    /**
     * 数据库日志写就线程池
     */
    public static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

    /**
     * Returns at once; the row is written later on dbExecutor, one task at a time in submission
     * order.
     */
    public static void criticalDB(String tag, String string) {
        e(tag, string);
        dbExecutor.execute(new LogWriteTask(tag, criticalLevel, string, ""));
    }


    public static void errorDB(String tag, String string,String batchId) {
        e(tag, string);
        dbExecutor.execute(new LogWriteTask(tag, errorLevel, string, batchId));
    }

    public static void waringDB(String tag, String string,String batchId) {
        w(tag, string);
        dbExecutor.execute(new LogWriteTask(tag, warningLevel, string, batchId));
    }


    /**
     * debugState caches the answer: -1 means undecided, 1 on, 0 off. A stored true preference
     * wins; otherwise the manifest flag UX_SDK_DEBUG_MODE is read. With no application yet, false
     * is returned without caching, so a later call can still decide.
     */
    public static boolean isDebugEnabled() {
        GalleRelApplication application = UXImpl.getInstance().getApplication();
        if (application == null) {
            return false;
        }
        if (debugState != -1) {
            return debugState == 1;
        }
        boolean isCheckFile = SPUtil.getInstance(application).getBoolean("debug_log_status", false);
        if (isCheckFile) {
            debugState = 1;
            return true;
        }
        try {
            // 读取清单 meta-data 中的调试开关
            Boolean isLogOn = MetaUtil.getMetaBoolean(application, "UX_SDK_DEBUG_MODE");
            // Storing the manifest value lets later launches take the preference path. Only a true
            // preference short-circuits, though, so a stored false still leads to re-reading the
            // manifest.
            SPUtil.getInstance(application).put("debug_log_status", isLogOn);

            debugState = isLogOn ? 1 : 0;
            return isLogOn;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

    }

    public static int debugState = -1;

    /**
     * Forces the preference to true but leaves debugState alone, so a value already cached in this
     * process, such as 0, stays in effect.
     */
    public static void saveLogSw() {
        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put("debug_log_status", true);
    }

    /**
     * 写入错误日志到数据库，超过限制后返回
     * <p>
     * 限制数量{alert}：1/1sec(1秒1条)
     * 限制数量{9000}：30/1min(一分钟内不超过30条)
     * 限制数量{8000}：10/1sec(1s钟内不超过10条)
     *
     * @param tag    错误信息所处java类名
     * @param log    错误信息
     * @param level  日志级别
     * @param batchId 日志批次
     * @param method 请求方法
     */
    public static void addLogDB(String tag, String log, int level,String batchId,String method) {
        // 写入限制，超过限制直接返回
        if (!LogLimitCount.isAllowWriting(tag)) {
            return;
        }
        // This check comes after isAllowWriting, so a dropped sdk.log.report entry still uses up
        // rate-limit quota.
        if(!TextUtils.isEmpty(method) && method.equals("sdk.log.report")){
            return;
        }

        // These keys must equal getSql's column names, which are all declared NOT NULL.
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("log", log);
        values.put("level", level);
        values.put("time", System.currentTimeMillis());
        values.put("batch_id", batchId);
        values.put("method", method);
        SQLiteHelper.getInstance().addRecord(TABLENAME, values);

    }

    public static void errorDB(String tag, String s) {
        errorDB(tag,s,"");
    }
    public static void errorDB(String tag, String s, Throwable e) {
        errorDB(tag,s,e,"");
    }
    public static void waringDB(String tag, String string) {
        waringDB(tag,string,"");
    }


    public static void errorDB(final String tag, final Throwable e,String batchId) {
        errorDB(tag,"",e,batchId);
    }
    public static void errorDB(final String tag, final Throwable e) {
        errorDB(tag,e,"");
    }

    /**
     * Rendering the trace also runs on dbExecutor, and the write is queued as a second task, so it
     * lands after anything already waiting. The text is the message, " : ", then the trace; the
     * overloads without a message give text that starts with " : ".
     */
    public static void errorDB(final String tag, final String message, final Throwable e, final String batchId) {
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String logString = getExceptionString(e);
                logString = message + " : " + logString;
                if (!TextUtils.isEmpty(logString)) {
                    w(tag, logString);
                    dbExecutor.execute(new LogWriteTask(tag, errorLevel, logString, batchId));
                }
            }
        });
    }

    /**
     * addLogDB inserts into TABLENAME, whose initial value matches the literal table name used
     * here.
     */
    public static String getSql () {
        return "create table if not exists uxlog(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "tag TEXT NOT NULL," +
                "log TEXT NOT NULL," +
                "level int NOT NULL," +
                "time INTEGER NOT NULL, " +
                "batch_id varchar(100) NOT NULL," +
                "method TEXT NOT NULL" +
                ");";
    }

}
