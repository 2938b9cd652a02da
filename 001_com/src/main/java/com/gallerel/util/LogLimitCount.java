/*
 * Throttles database log writes with three fixed-window counters kept in a shared map. One counter
 * is per log type and allows one write per second; two shared keys cap all types together at 30
 * per minute and 10 per second. isAllowWriting probes each counter with tryAcquire, which never
 * stores anything, and only when all three pass does it call recordWrite on each, so a rejected
 * write uses up no quota. All three methods lock the class, so the probe-then-record sequence runs
 * as one step.
 */
package com.gallerel.util;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 日志写入数量限制功能类，基于{@link java.util.concurrent.ConcurrentHashMap}保存
 * 限制数量{alert}：1/1sec(1秒1条)
 * 限制数量{9000}：30/1min(一分钟内不超过30条)
 * 限制数量{8000}：10/1sec(1s钟内不超过10条)
 */
public class LogLimitCount {

    /**
     * 以日志类型为key，限制记录为value
     */
    public static final ConcurrentHashMap limitCounts = new ConcurrentHashMap();

    /**
     * 全局限制key：一分钟内不超过30条
     */
    private static final String LEVEL_9000 = "9000";
    /**
     * 全局限制key：1秒内不超过10条
     */
    private static final String LEVEL_8000 = "8000";


    /**
     * @param logType     日志类型
     * @param maxWriteNum 最大写入
     * @param limitTime   限制时间，单位毫秒
     * @return 如果满足条件就返回{@link LimitCount}，不满足返回空
     */
    public static synchronized LimitCount tryAcquire(String logType, int maxWriteNum, long limitTime) {
        Date curTime = new Date();
        LimitCount limitCount = (LimitCount) limitCounts.get(logType);
        // A window expires only once more than limitTime ms have passed since its start. For the
        // 1/1s type limit, a first write at 0 ms is recorded as count 1. A second write at 500 ms,
        // or even at exactly 1000 ms, sees 1 >= 1 and gets null, while one at 1001 ms gets a fresh
        // zero-count record.
        if (limitCount == null ||
                (curTime.getTime() - limitCount.getLastWriteTime().getTime() > limitTime)) {
            // The fresh record is not put into the map here; it replaces the stored one only when
            // recordWrite runs.
            limitCount = new LimitCount(logType, 0, curTime);
        }
        if (limitCount.getWriteCount() >= maxWriteNum) {
            return null;
        }
        return limitCount;
    }

    /**
     * 更新日志写入标志
     *
     * @param logType    日志类型
     * @param limitCount 限制信息
     */
    public static synchronized void recordWrite(String logType, LimitCount limitCount) {
        limitCount.setWriteCount(limitCount.getWriteCount() + 1);
        limitCounts.put(logType, limitCount);
    }

    /**
     * 判断日志是否允许写入
     *
     * @param logType 日志类型
     * @return 是否允许写入
     */
    public static synchronized boolean isAllowWriting(String logType) {

        // 限制数量{alert}：1/1sec(1秒1条)
        LimitCount limitCount_alert = tryAcquire(logType, 1, TimeUnit.SECONDS.toMillis(1));
        if (limitCount_alert != null) {
            // 限制数量{9000}：30/1min(一分钟内不超过30条)
            LimitCount limitCount_9000 = tryAcquire(LEVEL_9000, 30, TimeUnit.MINUTES.toMillis(1));
            if (limitCount_9000 != null) {
                // 限制数量{8000}：10/1sec(1s钟内不超过10条)
                LimitCount limitCount_8000 = tryAcquire(LEVEL_8000, 10, TimeUnit.SECONDS.toMillis(1));
                if (limitCount_8000 != null) {
                    // 更新记录
                    recordWrite(logType, limitCount_alert);
                    recordWrite(LEVEL_8000, limitCount_8000);
                    recordWrite(LEVEL_9000, limitCount_9000);
                    return true;
                }
            }
        }
        return false;
    }
}
