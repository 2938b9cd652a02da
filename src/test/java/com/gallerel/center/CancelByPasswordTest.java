/*
 * Logs in a player who skipped real name and opens cancellation from the user centre. After both
 * agreement steps, a password field appears in place of the real-name fields. A wrong password is
 * refused with the backend's error toast. The right one logs out, closes the centre and removes
 * the account, as a fresh backend login shows.
 */
package com.gallerel.center;

import static org.junit.Assert.*;

import android.widget.CheckBox;

import com.gallerel.open.Extend;

import org.junit.Test;

/** Account cancellation's other proof: a password player with neither mobile nor real name cancels with the password (verifyMethod 3). */
public class CancelByPasswordTest extends CenterTestBase {

    @Test
    public void unverifiedPlayerCancelsWithPassword() throws Exception {
        login(false);
        Extend.getInstance().showUserCenterView();
        idle();
        tap(centre(), "gallerel_radio_gd");
        tap(centre(), "gallerel_cancelled");
        ((CheckBox) view(centre(), "gallerel_checkread_1")).setChecked(true);
        tap(centre(), "gallerel_next_3");
        ((CheckBox) view(centre(), "gallerel_checkread_2")).setChecked(true);
        tap(centre(), "gallerel_next_3");
        assertNull("no real-name fields", view(centre(), "gallerel_reaalname"));
        // Appending one character makes the password wrong.
        fill("gallerel_edit_password_old", PWD + "x");
        tap(centre(), "gallerel_next_3");
        assertTrue(toastShown("wrong password [30003]"));
        fill("gallerel_edit_password_old", PWD);
        tap(centre(), "gallerel_next_3");
        assertNotNull(waitEvent("logout", 5000));
        assertNull("the centre closes", centre());
        assertFalse("the account is gone", backendLogin(null).has("userInfo"));
    }
}
