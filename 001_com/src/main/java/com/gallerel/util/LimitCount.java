/*
 * Holds the running tally for one rate-limit key: how many writes were recorded and when the
 * current counting window began. LogLimitCount reads and updates these objects while holding its
 * class lock.
 */
package com.gallerel.util;

import java.util.Date;

/**
 * 写入限制记录
 */
public class LimitCount {
    /**
     * 日志类型
     */
    public final String logType;
    /**
     * 日志累计写入数量
     */
    public int writeCount = 0;
    /**
     * 上次写入时间
     */
    public Date lastWriteTime;

    /**
     * LogLimitCount passes the window start here and never calls setLastWriteTime, so the time
     * marks when counting began rather than the latest write.
     */
    public LimitCount(String logType, int writeCount, Date lastWriteTime) {
        this.logType = logType;
        this.writeCount = writeCount;
        this.lastWriteTime = lastWriteTime;
    }

    public Date getLastWriteTime() {
        return lastWriteTime;
    }

    public String getLogType() {
        return logType;
    }

    public int getWriteCount() {
        return writeCount;
    }

    public void setLastWriteTime(Date lastWriteTime) {
        this.lastWriteTime = lastWriteTime;
    }

    public void setWriteCount(int writeCount) {
        this.writeCount = writeCount;
    }
}
