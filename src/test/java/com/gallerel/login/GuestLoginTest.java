/*
 * With the agreement ticked, taps the guest tile and fills the real-name screen with a
 * 20-year-old's ID. It then checks for the login callback and a register call on the backend,
 * because a guest account is created there rather than seeded.
 */
package com.gallerel.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gallerel.channel.dxsdk.activity.LoginOtherWayActivity;
import com.gallerel.stub.backend.BackendServer;

import org.junit.Test;

/** Guest login from the other-ways grid registers a visitor and logs it in. */
public class GuestLoginTest extends LoginTestBase {

    @Test
    public void guestTileLogsInAVisitor() {
        startGame();
        LoginOtherWayActivity other = otherWays(gameLogin());
        agree(other);
        tapTile(other, string("gallerel_loginway_youke"));
        verifyRealName(20);
        assertNotNull(waitEvent("login success", 15000));
        assertTrue(BackendServer.LOG.contains("sdk.user.register"));
    }
}
