/*
 * Keeps the signed-in user's session in preferences through PreferencesUtils, using the Context
 * held by CommonMananger for every call except clearCache(Context). setUserState joins user id,
 * type and token with "|", passes the bytes through DataCodec.encode and saves the result.
 * getUserId, getType and getToken each reload the stored string through getUserState and return
 * one "|"-separated piece. The real-name status is stored per user id, so it is read and written
 * only while a user id can be found. Nickname, first login time and the download flag are direct
 * reads and writes.
 */
package com.m3839.sdk.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.m3839.sdk.common.CommonMananger;
import com.m3839.sdk.common.DataCodec;

import java.io.UnsupportedEncodingException;

public class SharedDataUtil {

    /**
     * Returns the third "|" piece, or "" when the state is empty or has fewer than three pieces;
     * for "u1|2|abc" the result is "abc". String.split drops trailing empty pieces, so "u1|2|"
     * also gives "".
     */
    public static String getToken() {
        String token = getUserState();
        if (!TextUtils.isEmpty(token)) {
            String[] strs = token.split("\\|");
            if (strs != null && strs.length > 2) {
                token = strs[2];
                return token;
            }
        }
        return "";
    }

    /**
     * Returns the second piece, "2" for "u1|2|abc", or "" when there is no second piece.
     */
    public static String getType() {
        String token = getUserState();
        if (!TextUtils.isEmpty(token)) {
            String[] strs = token.split("\\|");
            if (strs != null && strs.length > 1) {
                token = strs[1];
                return token;
            }
        }
        return "";
    }

    /**
     * Returns the first piece, and the whole string when the state holds no "|". A state made only
     * of separators, such as "||", splits to an empty array, so "" is returned.
     */
    public static String getUserId() {
        String token = getUserState();
        if (!TextUtils.isEmpty(token)) {
            String[] strs = token.split("\\|");
            if (strs != null && strs.length > 0) {
                token = strs[0];
                return token;
            }
        }
        return "";
    }

    /**
     * Returns 0 when there is no user id; otherwise it returns the status saved under that id, so
     * a different user reads a different status.
     */
    public static int getUserIdcardStatus() {

        String userId = getUserId();
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        int status = PreferencesUtils.getRealNameStatus(CommonMananger.getInstance().getContext(), userId);

        return status;
    }

    public static String getUserState() {

        String token = "";
        token = PreferencesUtils.getUserState(CommonMananger.getInstance().getContext());
        // Logs only whether a state exists, never its content.
        LogUtils.i("", "state loaded:" + !TextUtils.isEmpty(token));

        return token;
    }

    /**
     * Takes the user id the same way getUserId does; when there is no id, the status is silently
     * not saved.
     */
    public static void setUserIdcardStatus(int realStatus) {
        String userId = "";
        String token = getUserState();
        if (!TextUtils.isEmpty(token)) {
            String[] strs = token.split("\\|");
            if (strs != null && strs.length > 0) {
                token = strs[0];
                userId = token;
            }
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        PreferencesUtils.saveRealNameStatus(CommonMananger.getInstance().getContext(), userId, realStatus);
    }

    public static void setUserState(String userId, String type, String token) {
        StringBuilder sb = new StringBuilder();
        // Null arguments are appended as the text "null". An id or type containing "|" would shift
        // the pieces that the getters read by position.
        sb.append(userId).append("|").append(type).append("|").append(token);
        String raw = sb.toString();
        String data;
        if (raw == null) {
            data = null;
        } else {
            try {
                // US-ASCII is a charset that every Java platform must support, so the
                // AssertionError path is not expected to run.
                data = new String(DataCodec.encode(raw.getBytes()), "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
        PreferencesUtils.saveUserState(CommonMananger.getInstance().getContext(), data);
    }

    public static void clearCache() {
        clearCache(CommonMananger.getInstance().getContext());
    }

    /**
     * A null context skips the clearing instead of failing.
     */
    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        PreferencesUtils.clearCache(context);
    }

    public static long getLoginFirstTime() {

        long time = PreferencesUtils.getFirstTime(CommonMananger.getInstance().getContext());
        return time;
    }

    public static String getUserNick() {
        return PreferencesUtils.getUserNick(CommonMananger.getInstance().getContext());
    }

    public static boolean isPayDownload() {

        return PreferencesUtils.getFlag(CommonMananger.getInstance().getContext());
    }

    public static void setLoginFirstTime(long time) {
        PreferencesUtils.saveFirstTime(CommonMananger.getInstance().getContext(), time);
    }

    public static void setUserNick(String nick) {
        PreferencesUtils.saveUserNick(CommonMananger.getInstance().getContext(), nick);
    }

}
