// Stand-in for the HYKB sign-in SDK: signs in a user made from the game id and a local counter; no network.
package com.m3839.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gallerel.stub.StubSdk;
import com.m3839.sdk.common.CommonMananger;
import com.m3839.sdk.common.util.SharedDataUtil;
import com.m3839.sdk.login.bean.HykbUser;
import com.m3839.sdk.login.bean.HykbUserExtInfo;
import com.m3839.sdk.login.listener.HykbAntiListener;
import com.m3839.sdk.login.listener.HykbUserExtInfoListener;
import com.m3839.sdk.login.listener.HykbUserListener;
import com.m3839.sdk.login.listener.HykbV2InitListener;

import java.util.UUID;

public class HykbLogin {

    public static final int CODE_PARAM_ERROR = 1001;
    public static final int CODE_NOT_INIT = 1002;
    public static final int CODE_NOT_LOGIN = 1003;

    private static final String PREFS = "hykb_login";
    private static final String KEY_COUNTER = "user_counter";
    private static final String LOGIN_TYPE = "hykb";

    private static volatile boolean sInitOk;
    private static boolean sSignedIn;
    private static String sGameId;
    private static HykbUserListener sUserListener;
    private static HykbAntiListener sAntiListener;

    public static void setDebug(boolean debug) {
    }

    /**
     * Fails with CODE_PARAM_ERROR when the game id is empty; orientation is only for the SDK's screens.
     */
    public static void init(Activity activity, final String gameId, int orientation, final HykbV2InitListener listener) {
        CommonMananger.getInstance().init(activity);
        StubSdk.post(() -> {
            if (TextUtils.isEmpty(gameId)) {
                listener.onFailed(CODE_PARAM_ERROR, "gameId is empty");
                return;
            }
            sGameId = gameId;
            sInitOk = true;
            listener.onSucceed();
        });
    }

    public static boolean isInitOk() {
        return sInitOk;
    }

    public static void setUserListener(HykbUserListener listener) {
        sUserListener = listener;
    }

    public static void setAntiListener(HykbAntiListener listener) {
        sAntiListener = listener;
    }

    public static void loadUserExtInfo(final HykbUserExtInfoListener listener) {
        StubSdk.post(() -> {
            String userId = sInitOk ? SharedDataUtil.getUserId() : "";
            if (TextUtils.isEmpty(userId)) {
                listener.onFailed(CODE_NOT_LOGIN, "not signed in");
                return;
            }
            listener.onSucceed(new HykbUserExtInfo(userId, SharedDataUtil.getLoginFirstTime()));
        });
    }

    /**
     * Signs in the saved user again, or makes a new one "gameId_n" from the next counter value.
     * While a user is signed in, a second login is the player picking another account: a new user
     * is made and reported through onSwitchUser.
     */
    public static void login(Activity activity) {
        StubSdk.post(() -> {
            HykbUserListener listener = sUserListener;
            if (listener == null) {
                return;
            }
            if (!sInitOk) {
                listener.onLoginFailed(CODE_NOT_INIT, "sdk not initialised");
                return;
            }
            boolean isSwitch = sSignedIn;
            if (isSwitch) {
                SharedDataUtil.clearCache();
            }
            String userId = SharedDataUtil.getUserId();
            String token = SharedDataUtil.getToken();
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                SharedPreferences prefs = CommonMananger.getInstance().getContext()
                        .getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                int n = prefs.getInt(KEY_COUNTER, 0) + 1;
                prefs.edit().putInt(KEY_COUNTER, n).apply();
                userId = sGameId + "_" + n;
                token = UUID.randomUUID().toString();
                SharedDataUtil.setUserState(userId, LOGIN_TYPE, token);
                SharedDataUtil.setUserNick("player" + n);
                SharedDataUtil.setLoginFirstTime(System.currentTimeMillis());
            }
            sSignedIn = true;
            HykbUser user = new HykbUser(userId, SharedDataUtil.getUserNick(), token);
            if (isSwitch) {
                listener.onSwitchUser(user);
            } else {
                listener.onLoginSucceed(user);
            }
        });
    }

    public static void logout(Activity activity) {
        sSignedIn = false;
        SharedDataUtil.clearCache();
    }

    /**
     * Raises the anti-addiction callback on the main thread, as the SDK does when its play-time
     * rules stop the player (a test calls this in its place).
     */
    public static void raiseAnti(final int code, final String message) {
        StubSdk.post(() -> {
            if (sAntiListener != null) {
                sAntiListener.onAnti(code, message);
            }
        });
    }

    public static void releaseSDK() {
        sInitOk = false;
        sSignedIn = false;
        sUserListener = null;
        sAntiListener = null;
    }
}
