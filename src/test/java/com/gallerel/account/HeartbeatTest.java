/*
 * Drives the SDK's periodic online check by advancing Robolectric's main-looper clock. The first
 * check delivers an answered ticket as unread, and the second has the backend force the player
 * offline. nextHeartbeat is the shared step: it moves the clock by one period and waits until
 * exactly one inspect request has been sent. The force-offline flag is backend state that other
 * tests also see, so it is cleared in finally.
 */
package com.gallerel.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallerel.core.ReadWordsMgr;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.Collections;

/** The online check every 61 s brings answered support tickets as unread, and the server's forced offline logs out. */
public class HeartbeatTest extends AccountTestBase {

    /** Lets the main looper's clock run on by one heartbeat period and waits until that one check has reached the backend. */
    static void nextHeartbeat() {
        int mark = BackendServer.LOG.size();
        // Idling the looper for the period runs the delayed check that was posted to it; without
        // this the check would not run while the looper's clock stands still.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(waitFor(() -> received("sdk.user.online.inspect", mark) == 1, 5000));
        idle();
    }

    @Test
    public void unreadTicketThenForcedOffline() throws Exception {
        startGame();
        newPlayer();
        waitLoginOnlineCheck();
        String[] id = new String[1];
        // The notifier fills id[0] on either outcome, so the wait below ends even on failure; a
        // "failed ..." string then makes the JSON parse throw.
        Extend.getInstance().callFunction("commom", "submitUserForm", "{\"formType\":1,\"formVersion\":\"1\",\"formData\":\"{}\"}", new Notifier() {
            public void onSuccess(String data) { id[0] = data; }
            public void onFailed(ErrorInfo e) { id[0] = "failed " + e; }
        });
        assertTrue(waitFor(() -> id[0] != null, 5000));
        String submissionId = new JSONObject(id[0]).getString("submissionId");
        BackendServer.replyTicket(submissionId);
        nextHeartbeat();
        assertTrue(waitFor(() -> Collections.singletonList(submissionId).equals(ReadWordsMgr.getInstance().getUnreadWorkOrders()), 5000));

        BackendServer.setForceOffline(true);
        try {
            nextHeartbeat();
            assertTrue(waitFor(() -> dialogWith(string("gallerel_invalid_logout")) != null, 5000));
            clickInDialog(dialogWith(string("gallerel_invalid_logout")), "gallerel_dialog_confirm");
            assertNotNull(waitEvent("logout", 5000));
        } finally {
            BackendServer.setForceOffline(false);
        }
    }
}
