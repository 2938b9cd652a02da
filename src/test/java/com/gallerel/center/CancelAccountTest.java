/*
 * Runs account cancellation twice for a real-name-verified player. First it goes through the user
 * centre's More page, where each agreement box gates the next button and a different ID number is
 * refused, and then backs out. Then it goes through GalleRel.cancelAccount's screen, where the ID
 * used at login succeeds. Success is checked by the logout event, the screen finishing, and a
 * fresh backend login that no longer returns user info.
 */
package com.gallerel.center;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.gallerel.channel.dxsdk.activity.CanclelledActivity;
import com.gallerel.channel.dxsdk.ui.UserCenterFramentCanclelled;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRel;

import org.junit.Test;

/**
 * Account cancellation: the More page's three steps, then GalleRel.cancelAccount's screen. A
 * verified player without a mobile proves the account by real name (verifyMethod 2).
 */
public class CancelAccountTest extends CenterTestBase {

    @Test
    public void cancelAfterVerifyingRealName() throws Exception {
        login();
        Extend.getInstance().showUserCenterView();
        idle();
        tap(centre(), "gallerel_radio_gd");
        tap(centre(), "gallerel_cancelled");
        assertTrue(page() instanceof UserCenterFramentCanclelled);
        View next = view(centre(), "gallerel_next_3");
        assertFalse("each step waits for its box", next.isEnabled());
        ((CheckBox) view(centre(), "gallerel_checkread_1")).setChecked(true);
        tap(centre(), "gallerel_next_3");
        // Ticking the first box only moves on to step two; the same button is disabled again until
        // the second box is ticked.
        assertFalse(next.isEnabled());
        ((CheckBox) view(centre(), "gallerel_checkread_2")).setChecked(true);
        tap(centre(), "gallerel_next_3");
        assertNotNull(view(centre(), "gallerel_reaalname"));
        tap(centre(), "gallerel_next_3");
        assertTrue("an empty name is refused", toastShown(string("gallerel_tip_name_format")));
        fill("gallerel_edit_name", "张三");
        // This number differs from ID_CARD, so the step fails on the backend's identity match
        // rather than on the empty-name check seen above.
        fill("gallerel_edit_code", "110101199003071217");
        tap(centre(), "gallerel_next_3");
        assertTrue("another person's ID is refused", toastShown("identity does not match [30003]"));
        // Three backs unwind the three steps and leave the cancellation page.
        for (int i = 0; i < 3; i++) tap(centre(), "gallerel_back");
        assertFalse(page() instanceof UserCenterFramentCanclelled);
        tap(centre(), "gallerel_center_right");

        // The game's own call opens the same steps as a screen; the right identity cancels the account.
        GalleRel.getInstance().cancelAccount();
        Activity screen = next(CanclelledActivity.class, 3000);
        ((CheckBox) find(screen, "gallerel_checkread_1")).setChecked(true);
        click(screen, "gallerel_next");
        ((CheckBox) find(screen, "gallerel_checkread_2")).setChecked(true);
        click(screen, "gallerel_next");
        type(screen, "gallerel_edit_name", "张三");
        type(screen, "gallerel_edit_code", ID_CARD);
        click(screen, "gallerel_next");
        assertTrue(toastShown(string("gallerel_cancelled_account_tips_succ")));
        assertNotNull(waitEvent("logout", 5000));
        assertTrue(screen.isFinishing());
        assertFalse("the account is gone", backendLogin(null).has("userInfo"));
    }
}
