package com.gallerel.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallerel.channel.dxsdk.activity.LoginAccoutActivity;
import com.gallerel.channel.dxsdk.activity.LoginSwitchActivity;

import org.junit.Test;

/** While logged in, the game's login switches among the saved accounts and reports a switch. */
public class SwitchAccountTest extends LoginTestBase {

    @Test
    public void switchingToAnotherSavedAccountReportsSwitch() {
        String first = seedAccount("pass1234");
        String second = seedAccount("word5678");
        startGame();
        String firstLogin = loginWithPassword(first, "pass1234");
        showCountdown();

        // A second account, through the switch screen's "other way".
        click(openSwitchList(), "gallerel_loginway_other");
        LoginAccoutActivity screen = next(LoginAccoutActivity.class, 5000);
        agree(screen);
        type(screen, "gallerel_edit_account", second);
        type(screen, "gallerel_edit_password", "word5678");
        click(screen, "gallerel_next");
        assertNotNull(waitEvent("switch success", 15000));

        // Back to the first one, picked from the saved accounts.
        LoginSwitchActivity list = openSwitchList();
        click(list, "gallerel_account");
        pickFromDropdown(first);
        click(list, "gallerel_next");
        String back = waitEvent("switch success", 15000);
        assertNotNull(back);
        assertNull(findEvent("login success"));
        assertTrue(back.contains(userId(firstLogin)));

        // The screen comes filled with the first account; with the second picked over it, a key
        // in the password box clears the stored password, and the password typed then is sent.
        click(openSwitchList(), "gallerel_loginway_other");
        LoginAccoutActivity third = next(LoginAccoutActivity.class, 5000);
        click(third, "gallerel_switch_pull_down");
        pickFromDropdown(second);
        type(third, "gallerel_edit_password", "wrong999");
        type(third, "gallerel_edit_password", "wrong999");
        agree(third);
        click(third, "gallerel_next");
        assertTrue(toastShown("wrong password [30003]", 10000));
    }
}
