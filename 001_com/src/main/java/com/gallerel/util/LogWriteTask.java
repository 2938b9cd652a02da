/*
 * A queued unit of work for LogUtil's single-thread executor: it captures a log entry's fields
 * and, when run, hands them to LogUtil.addLogDB, where rate limiting and the insert happen.
 */
package com.gallerel.util;

/**
 * 日志写入任务
 */
class LogWriteTask implements Runnable {
    public final String tag;
    public final String log;
    public final int level;
    public final String batchId;

    public LogWriteTask(String tag, int level, String log, String batchId) {
        this.tag = tag;
        this.log = log;
        this.level = level;
        this.batchId = batchId;
    }

    @Override
    public void run() {
        LogUtil.addLogDB(tag, log, level,LogUtil.sessionId,batchId);
    }
}
