/*
 * Registers a new account from the login screen. Mismatched passwords are refused by a toast.
 * Matching ones lead to the slider, a success toast, the real-name step and then a login callback
 * with no further tap.
 */
package com.gallerel.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gallerel.channel.dxsdk.activity.RegiestAccountActivity;

import org.junit.Test;

/** Register an account behind the slider; it then logs in by itself. */
public class RegisterTest extends LoginTestBase {

    @Test
    public void registeredAccountLogsInAutomatically() {
        startGame();
        Activity login = gameLogin();
        click(login, "gallerel_regiest");
        Activity screen = next(RegiestAccountActivity.class, 5000);
        agree(screen);
        String account = fresh("reg");
        type(screen, "gallerel_edit_account", account);
        type(screen, "gallerel_edit_password", "secret123");
        type(screen, "gallerel_edit_password_ag", "secret124");
        click(screen, "gallerel_next");
        // The mismatch is caught on the screen itself, before any slider opens.
        assertTrue(toastShown(string("gallerel_msg_password_diff"), 3000));

        type(screen, "gallerel_edit_password_ag", "secret123");
        click(screen, "gallerel_next");
        // slideFor starts the slider the register screen asked for, passes it and delivers its
        // result back to that screen.
        slideFor(screen);
        assertTrue(toastShown(string("gallerel_msg_regiest_succ"), 10000));
        verifyRealName(40);
        assertNotNull(waitEvent("login success", 15000));
    }
}
