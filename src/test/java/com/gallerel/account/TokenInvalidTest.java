package com.gallerel.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallerel.channel.dxsdk.activity.NickNameActivity;
import com.gallerel.demo.GameActivity;
import com.gallerel.stub.backend.BackendServer;

import org.junit.Test;

/** A sub-account login refused for an expired token shows the token-invalid dialog, which logs out. */
public class TokenInvalidTest extends AccountTestBase {

    @Test
    public void pickerLoginWithExpiredTokenLogsOut() {
        startGame();
        newPlayer();
        // the config that logout fetches again names launch type 3: the sub-account picker
        BackendServer.setLaunchType(3);
        try {
            logout();
            assertNotNull(waitEvent("logout", 5000));
            GameActivity.events.clear();
            loginAgain();
            NickNameActivity picker = next(NickNameActivity.class, 15000);
            BackendServer.expireTokens();
            click(picker, "gallerel_next");
            assertTrue(waitFor(() -> dialogWith(string("gallerel_token_invalid")) != null, 5000));
            clickInDialog(dialogWith(string("gallerel_token_invalid")), "gallerel_dialog_confirm");
            assertNotNull(waitEvent("logout", 5000));
            assertNull(findEvent("login success"));
        } finally {
            BackendServer.setLaunchType(1);
        }
    }
}
