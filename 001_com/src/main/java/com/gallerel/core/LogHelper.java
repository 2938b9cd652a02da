/*
 * Logs one info line under the given tag, with label and value joined directly.
 */
package com.gallerel.core;

import com.gallerel.util.LogUtil;

/**
 * 日志打印工具类
 */
public abstract class LogHelper {

    public static void log(String label, String value, String tag) {
        LogUtil.i(tag, label + value);
    }
}
