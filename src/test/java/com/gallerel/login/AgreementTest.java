/*
 * Checks that an unticked agreement box blocks login on the account screen and on the guest tile
 * in the other-ways grid. It also checks that the terms link opens the privacy screen. The backend
 * log size is noted before the first click, so only calls made afterwards are inspected.
 */
package com.gallerel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gallerel.channel.dxsdk.activity.LoginOtherWayActivity;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.ui.PrivacyActivity;

import org.junit.Test;

/** Without the agreement ticked no login is sent, on the account screen and in the grid; it opens the terms. */
public class AgreementTest extends LoginTestBase {

    @Test
    public void agreementGatesLoginAndOpensTerms() {
        String account = seedAccount("pass1234");
        startGame();
        Activity screen = gameLogin();
        type(screen, "gallerel_edit_account", account);
        type(screen, "gallerel_edit_password", "pass1234");
        // Only BackendServer.LOG entries from this index on are checked below, so the seeding call
        // made earlier is ignored.
        int sent = BackendServer.LOG.size();
        click(screen, "gallerel_next");
        assertTrue(toastShown(string("gallerel_login_read_please"), 3000));

        click(screen, "gallerel_other_way");
        LoginOtherWayActivity other = next(LoginOtherWayActivity.class, 5000);
        tapTile(other, string("gallerel_loginway_youke"));
        assertTrue(toastShown(string("gallerel_login_read_please"), 3000));
        // A condition that never holds turns waitFor into a one-second pause, giving any queued
        // login or register request time to reach the backend.
        waitFor(() -> false, 1000);
        assertFalse(BackendServer.LOG.subList(sent, BackendServer.LOG.size()).stream()
                .anyMatch(m -> m.equals("sdk.user.login") || m.equals("sdk.user.register")));
        assertNull(findEvent("login success"));

        click(other, "gallerel_yonghu");
        // Only the started intent's component is checked; the privacy screen itself is never
        // started.
        Intent terms = waitNextStarted(5000);
        assertNotNull(terms);
        assertEquals(PrivacyActivity.class.getName(), terms.getComponent().getClassName());
    }
}
