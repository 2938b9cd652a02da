// Stand-in for the HYKB common library's LogUtils: writes to the Android log.
package com.m3839.sdk.common.util;

import android.util.Log;

public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
