/*
 * One password login and a logout come first. The countdown flag then makes the next game login
 * open the last-account screen, which must show the saved account and log in with no tap. Clearing
 * the game's events first keeps the earlier login callback from satisfying the waits.
 */
package com.gallerel.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gallerel.channel.dxsdk.activity.LoginLastActivity;
import com.gallerel.demo.GameActivity;

import org.junit.Test;

/** The last account logs in by itself when its countdown ends. */
public class LastAccountLoginTest extends LoginTestBase {

    @Test
    public void lastAccountLogsInAfterCountdown() {
        String account = seedAccount("pass1234");
        startGame();
        String first = loginWithPassword(account, "pass1234");
        logout();
        waitEvent("logout", 5000);
        showCountdown();
        GameActivity.events.clear();
        Activity last = gameLogin();
        assertTrue(last instanceof LoginLastActivity);
        assertTrue(screenText(last.getWindow().getDecorView()).contains(account));
        // Just after the screen opens the countdown is still running, so no callback may exist
        // yet.
        assertNull(findEvent("login success"));
        String again = waitEvent("login success", 15000);
        assertNotNull(again);
        assertTrue(again.contains(userId(first)));
    }
}
