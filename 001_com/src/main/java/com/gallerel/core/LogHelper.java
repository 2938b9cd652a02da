package com.gallerel.core;

import com.gallerel.util.LogUtil;

/**
 * 日志打印工具类
 */
public abstract class LogHelper {

    public static void log(String str1, String str2, String tag) {
        LogUtil.i(tag, str1 + str2);
    }
}
