// Stand-in for the HYKB common library's PreferencesUtils: login state and settings in SharedPreferences.
package com.m3839.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    private static final String PREFS = "hykb_common";
    private static final String KEY_USER_STATE = "user_state";
    private static final String KEY_REAL_NAME = "real_name_status_";
    private static final String KEY_FIRST_TIME = "first_time";
    private static final String KEY_USER_NICK = "user_nick";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_CRASH_FILE = "crash_file_path";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getRealNameStatus(Context context, String userId) {
        return prefs(context).getInt(KEY_REAL_NAME + userId, 0);
    }

    public static void saveRealNameStatus(Context context, String userId, int status) {
        prefs(context).edit().putInt(KEY_REAL_NAME + userId, status).apply();
    }

    public static String getUserState(Context context) {
        return prefs(context).getString(KEY_USER_STATE, "");
    }

    public static void saveUserState(Context context, String state) {
        prefs(context).edit().putString(KEY_USER_STATE, state).apply();
    }

    /**
     * Forgets the signed-in user: state, nick and first-login time.
     */
    public static void clearCache(Context context) {
        prefs(context).edit().remove(KEY_USER_STATE).remove(KEY_USER_NICK).remove(KEY_FIRST_TIME).apply();
    }

    public static long getFirstTime(Context context) {
        return prefs(context).getLong(KEY_FIRST_TIME, 0L);
    }

    public static void saveFirstTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_FIRST_TIME, time).apply();
    }

    public static String getUserNick(Context context) {
        return prefs(context).getString(KEY_USER_NICK, "");
    }

    public static void saveUserNick(Context context, String nick) {
        prefs(context).edit().putString(KEY_USER_NICK, nick).apply();
    }

    public static boolean getFlag(Context context) {
        return prefs(context).getBoolean(KEY_FLAG, false);
    }

    public static String getCrashFilePath(Context context) {
        return prefs(context).getString(KEY_CRASH_FILE, "");
    }

    public static void saveCrashFilePath(Context context, String path) {
        prefs(context).edit().putString(KEY_CRASH_FILE, path).apply();
    }
}
