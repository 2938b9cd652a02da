/*
 * Runs the demo game as the HYKB channel build and checks what the channel's login, switch,
 * payment and anti-addiction calls lead to. The login helper is called twice: the first call gives
 * a login, and the second call, made while still signed in, gives a switch to another user. The
 * order of backend requests is read from BackendServer.LOG. Anti-addiction codes are raised
 * through the HykbLogin test hook, and only the exit code ends the game and releases the SDK.
 */
package com.gallerel.hykb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallerel.common.ErrorCode;
import com.gallerel.demo.GameActivity;
import com.gallerel.open.GalleRel;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.m3839.sdk.login.HykbLogin;

import org.json.JSONObject;
import org.junit.Test;

/** The game run as the HYKB build (mvn test -Phykb ships 001_com/src/hykb/assets/gallerel.properties). */
public class HykbChannelTest extends AppTestBase {

    private String login() {
        GameActivity.events.clear();
        GalleRel.getInstance().login();
        // The result of the wait is ignored, so on a timeout the helper still returns whatever
        // events exist.
        waitFor(() -> findEvent("login ") != null || findEvent("switch ") != null, 15000);
        return GameActivity.events.toString();
    }

    @Test
    public void loginSwitchPayAndAntiAddictionGoThroughTheHykbChannel() throws Exception {
        startGame();
        assertTrue(GameActivity.events.toString(), findEvent("init success") != null);
        // Clearing the log makes the indexes below count only requests from this login.
        BackendServer.LOG.clear();
        String first = login();
        assertTrue(first, first.contains("login success {"));
        // the channel sign-in reached the backend as a login, then a sub-account was entered
        int subLogin = Math.max(BackendServer.LOG.indexOf("sdk.subaccount.login"), BackendServer.LOG.indexOf("sdk.subaccount.create"));
        assertTrue(BackendServer.LOG.toString(), BackendServer.LOG.indexOf("sdk.user.login") >= 0
                && BackendServer.LOG.indexOf("sdk.user.login") < subLogin);
        // The substring starts at 14, the length of "login success ", and leaves only the JSON.
        String uid = new JSONObject(findEvent("login success ").substring(14)).optString("userId");

        String second = login();
        assertTrue(second, second.contains("switch success {"));
        // Here 15 is the length of "switch success ", and the switched user must differ from the
        // first one.
        assertTrue(!uid.equals(new JSONObject(findEvent("switch success ").substring(15)).optString("userId")));

        GameActivity.events.clear();
        GalleRel.getInstance().pay(GameActivity.order("hykb-1", "60 gems", "6.00"));
        String failed = waitEvent("pay failed hykb-1", 15000);
        assertNotNull(GameActivity.events.toString(), failed);
        // The failure carries the PAY_WAYS_EMPTY error code.
        assertTrue(failed, failed.contains(ErrorCode.PAY_WAYS_EMPTY.getCode()));

        // a reminder code leaves the game running; an exit code ends it and releases the SDK
        HykbLogin.raiseAnti(1001, "reminder");
        // A condition that is never true makes this a plain 300 ms wait that still idles the app.
        waitFor(() -> false, 300);
        assertNull(findEvent("game exit"));
        HykbLogin.raiseAnti(2005, "play time is over");
        assertNotNull(waitEvent("game exit", 5000));
        // After the exit, the channel reports that it is no longer initialized.
        assertTrue(!HykbLogin.isInitOk());
    }
}
