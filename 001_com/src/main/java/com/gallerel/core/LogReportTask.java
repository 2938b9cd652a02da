/*
 * Uploads stored log rows to the platform in small batches and deletes rows older than a week. The
 * singleton's constructor queues the pruning on a single-thread executor. schedule starts a Timer
 * that calls readLogAndReport, which reads up to ten qualifying rows through SQLiteHelper and
 * hands them, with their ids, to the Extend "commom" function. logLevel caches the minimum level
 * from the sdkconfig, and a non-null timer means reporting is active.
 */
package com.gallerel.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.gallerel.entity.LogItemDto;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogReportTask {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile static LogReportTask instance;
    /**
     * Any value up to 0, including the initial -1, means not yet loaded, so readLogAndReport asks
     * the sdkconfig again and stores the answer.
     */
    public int           logLevel = -1;

    public Timer timer;

    public static LogReportTask getInstance() {
        if (instance == null) {
            synchronized (LogReportTask.class) {
                if (instance == null) {
                    instance = new LogReportTask();
                }
            }
        }
        return instance;
    }

    private LogReportTask() {
        // Pruning runs off the caller's thread, and only once per process, since the constructor
        // runs only when the singleton is first built.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                clear();
            }
        });
    }

    private void clear() {
        try {
            // records older than seven days
            long deadline = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7;
            String             selection = "time<=?";
            String[]           whereArgs = { deadline + "" };
            Cursor cursor        = SQLiteHelper.getInstance().query(LogUtil.TABLENAME, null, selection, whereArgs, null, null);

            ArrayList<Integer> ids       = new ArrayList<>();
            cursor.close();
            // delete returns -1 without touching anything if the table does not exist, and any
            // exception here is swallowed by the catch below.
            SQLiteHelper.getInstance().delete(LogUtil.TABLENAME, selection, whereArgs);
        } catch (Throwable throwable) {

        }
    }

    /**
     * 平台日志上报定时任务
     */
    public void schedule() {
        boolean logSW;
        try {
            // A missing key, a null or non-boolean value, or a failing call all throw here and
            // leave reporting off.
            logSW = (boolean) Extend.getInstance().callFunction("sdkconfig", "logSW");
        } catch (Throwable throwable) {
            return;
        }
        if (! logSW) {
            return;
        }
        // A running timer means schedule was already called; returning here keeps one timer per
        // instance until cancel clears it.
        if (timer != null) {
            return;
        }
        LogUtil.i("LogReportTask", "平台日志上报任务开启");
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                LogUtil.i("LogReportTask", "log report task...");
                try {
                    readLogAndReport(1000);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        // The first run comes after 10 s, then one every 5 min; each run reports only rows older
        // than 1 s.
        timer.schedule(task, 1000 * 10, 1000 * 60 * 5);
    }

    public void cancel() {
        LogUtil.i("LogReportTask", "平台日志上报定时任务取消");
        if (timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
    }

    public void readLogAndReport() {
        // Default window: only rows older than 30 s are reported.
        readLogAndReport(1000 * 30);
    }

    public void readLogAndReport(long beforeTime) {
        long        currentTimeMillis = System.currentTimeMillis();
        Cursor cursor            = null;
        try {
            SQLiteHelper helper = SQLiteHelper.getInstance();
            int minLevel = logLevel;
            // If the config call fails, -1 is used as the level floor for this call, and logLevel
            // keeps its old value.
            if (minLevel <= 0) {
                try {
                    minLevel = (Integer) Extend.getInstance().callFunction("sdkconfig", "logLevel");
                    logLevel = minLevel;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    minLevel = -1;
                }
            }
            // Fetches at most 10 rows per call; rows skipped by the checks below still take places
            // among those 10.
            cursor = helper.query(LogUtil.TABLENAME, null, "level>=?",
                                  new String[] { String.valueOf(minLevel) }, null,
                                  "10");

            ArrayList<Integer> ids       = new ArrayList<>();
            ArrayList<LogItemDto> pList     = new ArrayList<>();

            while (cursor.moveToNext()) {
                String batchIds = cursor.getString(cursor.getColumnIndex("batch_id"));
                long   time     = cursor.getLong(cursor.getColumnIndex("time"));
                // Skips a row that has no batch id or is too young: with beforeTime 1000, a row
                // written 800 ms ago is left for a later run.
                if (TextUtils.isEmpty(batchIds) || currentTimeMillis - time <= beforeTime) {
                    continue;
                }
                int    id         = cursor.getInt(cursor.getColumnIndex("id"));
                String tag        = cursor.getString(cursor.getColumnIndex("tag"));
                String log        = cursor.getString(cursor.getColumnIndex("log"));
                int    level      = cursor.getInt(cursor.getColumnIndex("level"));
                String method     = cursor.getString(cursor.getColumnIndex("method"));
                String batchId = cursor.getString(cursor.getColumnIndex("batch_id"));

                LogItemDto logItemDto = new LogItemDto(level, log, time, tag,batchId,method);

                pList.add(logItemDto);
                ids.add(id);
            }
            cursor.close();
            if(pList.size() <= 0) {
                return;
            }
            // pList and ids are filled in the same order, so the i-th id belongs to the i-th item.
            Extend.getInstance().callFunction("commom", "batchReportPlatform", pList, ids);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
