/*
 * Runs real-name verification and a password change on the user centre's own fragment pages. Each
 * form is first submitted incomplete or mismatched, and the test checks the refusal toast before
 * the valid submit. The backend is then queried to confirm the stored state. The My page's masked
 * identity view is checked between the two flows. The password change ends the session, so the
 * test finishes on the logout event.
 */
package com.gallerel.center;

import static org.junit.Assert.*;

import com.gallerel.channel.dxsdk.ui.UserCenterFramentRealName;
import com.gallerel.channel.dxsdk.ui.UserCenterFramentRealNameFinish;
import com.gallerel.channel.dxsdk.ui.UserCenterFramentUpdatePwd;
import com.gallerel.open.Extend;

import org.junit.Test;

/** Real name from the user centre and view it, change password, on the user centre's pages. */
public class RealNameAndPasswordTest extends CenterTestBase {

    @Test
    public void realNameThenChangePassword() throws Exception {
        login(false);
        Extend.getInstance().showUserCenterView();
        assertTrue(waitFor(() -> screenText(centre()).contains(string("gallerel_bind_idcard_none")), 5000));
        tap(centre(), "gallerel_reaalname_laypout");
        assertTrue(page() instanceof UserCenterFramentRealName);
        fill("gallerel_edit_name", "张三");
        tap(centre(), "gallerel_next");
        // Only the name is filled, so the submit must stop at the empty ID-number check.
        assertTrue("an empty ID number is refused", toastShown(string("gallerel_tip_idcard_empty")));
        fill("gallerel_edit_code", ID_CARD);
        tap(centre(), "gallerel_next");
        // Success is seen as the page leaving the real-name fragment, polled for up to 5 s.
        assertTrue(waitFor(() -> !(page() instanceof UserCenterFramentRealName), 5000));
        assertTrue(toastShown(string("gallerel_tip_realnamesucc")));
        assertTrue(backendLogin(null).getJSONObject("userInfo").getBoolean("isRealName"));

        // The My page (after another tab) shows the player verified, and the row shows the masked identity.
        tap(centre(), "gallerel_radio_gd");
        tap(centre(), "gallerel_radio_wd");
        assertTrue(waitFor(() -> screenText(centre()).contains(string("gallerel_bind_idcard_over")), 5000));
        tap(centre(), "gallerel_reaalname_laypout");
        assertTrue(page() instanceof UserCenterFramentRealNameFinish);
        String shown = screenText(centre());
        assertTrue(shown, shown.contains("张*") && shown.contains("1101**********1233") && shown.contains("UID： " + uid));
        tap(centre(), "gallerel_back");

        // A mismatched confirmation is refused; the change ends the session.
        tap(centre(), "gallerel_update_pwd");
        assertTrue(page() instanceof UserCenterFramentUpdatePwd);
        fill("gallerel_edit_password_old", PWD);
        fill("gallerel_edit_password", "xyz98765");
        // The confirmation differs from the new password in its last character only.
        fill("gallerel_edit_password_ag", "xyz98766");
        tap(centre(), "gallerel_next");
        assertTrue(toastShown(string("gallerel_msg_password_diff")));
        fill("gallerel_edit_password_ag", "xyz98765");
        tap(centre(), "gallerel_next");
        assertTrue(toastShown(string("gallerel_updatepassword_tips_succ")));
        // A backend login with the new password returns the same uid.
        assertEquals(uid, backendLogin("xyz98765").getJSONObject("userInfo").getLong("uid"));
        confirmDialog(string("gallerel_token_invalid"));
        assertNotNull(waitEvent("logout", 5000));
    }
}
