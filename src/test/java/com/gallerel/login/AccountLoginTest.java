/*
 * Drives the account+password screen against the stub backend. It tries an empty submit, then a
 * wrong password, then the right one. After logout, a second login fills the account from the
 * saved-accounts dropdown. The userId of both login callbacks must match, so the dropdown has to
 * lead back to the same backend account.
 */
package com.gallerel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.gallerel.channel.dxsdk.activity.LoginAccoutActivity;

import org.junit.Test;

/** Account + password login; a wrong password is refused; a saved account is picked from the dropdown. */
public class AccountLoginTest extends LoginTestBase {

    @Test
    public void passwordLoginRefusesWrongPasswordThenPicksSavedAccount() {
        String account = seedAccount("pass1234");
        startGame();
        Activity screen = gameLogin();
        agree(screen);
        click(screen, "gallerel_next");
        // The agreement is ticked but both boxes are still empty, so the empty-account check
        // answers first.
        assertTrue(toastShown(string("gallerel_msg_account_empty"), 3000));
        type(screen, "gallerel_edit_account", account);
        type(screen, "gallerel_edit_password", "wrong999");
        click(screen, "gallerel_next");
        // The toast shows the backend's error code for a wrong password, and no login callback may
        // have fired.
        assertTrue(toastShown("wrong password [30003]", 10000));
        assertNull(findEvent("login success"));

        type(screen, "gallerel_edit_password", "pass1234");
        click(screen, "gallerel_next");
        String first = waitEvent("login success", 15000);
        assertNotNull(first);

        // Logged out, the saved account is offered in the dropdown and logs in without retyping.
        logout();
        assertNotNull(waitEvent("logout", 5000));
        showCountdown();
        click(openSwitchList(), "gallerel_loginway_other");
        LoginAccoutActivity again = next(LoginAccoutActivity.class, 5000);
        // Emptying the box first means the assertEquals below checks the dropdown pick, not text
        // left from the first login.
        type(again, "gallerel_edit_account", "");
        click(again, "gallerel_switch_pull_down");
        pickFromDropdown(account);
        assertEquals(account, ((EditText) find(again, "gallerel_edit_account")).getText().toString());
        agree(again);
        click(again, "gallerel_next");
        String second = waitEvent("login success", 15000);
        assertNotNull(second);
        // userId cuts the "userId":N part out of the first callback, so the second login must
        // report that same user.
        assertTrue(second.contains(userId(first)));
    }
}
