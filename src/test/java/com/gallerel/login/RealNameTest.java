/*
 * Seeds an account with an empty ID, which leaves it unverified, so the password login must stop
 * at the real-name screen. That screen must refuse an empty name and an ID with a wrong check
 * digit. It reports login only after a valid ID.
 */
package com.gallerel.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallerel.channel.dxsdk.activity.RealNameActivity;

import org.junit.Test;

/** An unverified account must verify its real name after login before the game gets it. */
public class RealNameTest extends LoginTestBase {

    @Test
    public void realNameIsAskedAfterLoginAndRefusesBadInput() {
        String account = seedAccount(fresh("rn"), "pass1234", "");
        startGame();
        android.app.Activity login = gameLogin();
        agree(login);
        type(login, "gallerel_edit_account", account);
        type(login, "gallerel_edit_password", "pass1234");
        click(login, "gallerel_next");
        RealNameActivity screen = next(RealNameActivity.class, 10000);
        click(screen, "gallerel_next");
        assertTrue(toastShown(string("gallerel_tip_name_format"), 3000));
        type(screen, "gallerel_edit_name", "李四");
        String bad = idCard(30);
        // Swapping the last character between '1' and '2' keeps the 18-character format but breaks
        // the check digit idCard computed. For example, a check digit of '1' becomes '2'.
        type(screen, "gallerel_edit_code", bad.substring(0, 17) + (bad.charAt(17) == '1' ? '2' : '1'));
        click(screen, "gallerel_next");
        assertTrue(toastShown(string("gallerel_tip_idcard_format"), 3000));
        assertNull(findEvent("login success"));

        type(screen, "gallerel_edit_code", idCard(30));
        click(screen, "gallerel_next");
        String ok = waitEvent("login success", 15000);
        assertNotNull(ok);
        // A valid ID of a 30-year-old makes the callback report ageRange 5.
        assertTrue(ok.contains("\"ageRange\":5"));
    }
}
