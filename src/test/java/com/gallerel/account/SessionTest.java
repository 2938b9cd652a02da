/*
 * Walks one session through the public GalleRel calls in the order a game uses them: the exit
 * dialog, player info before login, after login and after logout, a role report, and logout.
 * playerInfo turns the notifier callback into a prefixed string. It reads the result right after
 * the call, so it returns null if the callback has not run by then.
 */
package com.gallerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.gallerel.demo.GameActivity;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.GalleRel;
import com.gallerel.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;

/** Exit, player info, role report and logout: one session, as a game runs them (singletons live per class). */
public class SessionTest extends AccountTestBase {

    /** What GalleRel.getPlayerInfo hands the game: "ok json" or "failed msg". */
    static String playerInfo() {
        String[] got = new String[1];
        GalleRel.getInstance().getPlayerInfo(new UXNotifier() {
            public void onSuccess(String data) { got[0] = "ok " + data; }
            public void onFailed(String data) { got[0] = "failed " + data; }
        });
        return got[0];
    }

    @Test
    public void exitPlayerInfoRoleReportAndLogout() throws Exception {
        startGame();
        GalleRel.getInstance().exit();
        Dialog exit = dialogWith(string("gallerel_dialog_exit_game"));
        assertNotNull(exit);
        assertNull(findEvent("game exit"));
        clickInDialog(exit, "gallerel_dialog_confirm");
        assertNotNull(waitEvent("game exit", 3000));

        assertTrue(playerInfo().startsWith("failed"));
        newPlayer();
        JSONObject login = new JSONObject(findEvent("login success").substring("login success ".length()));
        // launch type 1: the first login makes the default sub-account
        assertEquals("默认小号", login.getString("subAccName"));
        // substring(3) drops the "ok " prefix; a failed result would leave text that is not JSON,
        // and the parse would throw.
        JSONObject info = new JSONObject(playerInfo().substring(3));
        assertEquals(login.getString("subAccId"), info.getString("subAccId"));
        assertEquals(login.getString("token"), info.getString("token"));

        int mark = BackendServer.LOG.size();
        GalleRel.getInstance().reportRoleData("2", GameActivity.role());
        assertTrue(waitFor(() -> received("sdk.user.gamedata.report", mark) == 1, 5000));

        logout();
        assertNotNull(waitEvent("logout", 5000));
        // Since the mark, two revocation requests are expected once the logout has finished.
        assertTrue(waitFor(() -> received("sdk.user.token.revocation", mark) == 2, 5000));
        assertTrue(playerInfo().startsWith("failed"));
    }
}
