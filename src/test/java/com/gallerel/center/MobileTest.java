package com.gallerel.center;

import static org.junit.Assert.*;

import com.gallerel.channel.dxsdk.ui.UserCenterFramentBindFinishMobile;
import com.gallerel.channel.dxsdk.ui.UserCenterFramentBindMobile;
import com.gallerel.channel.dxsdk.ui.UserCenterFramentUpdateMobile;
import com.gallerel.open.Extend;
import com.gallerel.util.UxUtil;

import org.junit.Test;

/**
 * Bind a mobile from the My page, then change the bound mobile. The example game starts the
 * SDK in landscape (UInitConfig's default), so these are the user centre's own pages.
 */
public class MobileTest extends CenterTestBase {

    @Test
    public void bindThenChangeMobile() throws Exception {
        login();
        Extend.getInstance().showUserCenterView();
        idle();
        tap(centre(), "gallerel_bindmobile_layout");
        assertTrue(page() instanceof UserCenterFramentBindMobile);
        String mobile = freshMobile();
        fill("gallerel_edit_register_phone", mobile);
        String code = sendSms(centre(), game, mobile);
        tap(centre(), "gallerel_next");
        assertTrue("an empty code is refused", toastShown(string("gallerel_mobile__sms_tips_empty")));
        fill("gallerel_edit_sms", code);
        tap(centre(), "gallerel_next");
        assertTrue(waitFor(() -> !(page() instanceof UserCenterFramentBindMobile), 5000));
        assertTrue(toastShown(string("gallerel_bind_mobile_succ")));

        // The My page shown again reads the number, and its row opens the bound-number page.
        assertTrue(screenText(centre()).contains(UxUtil.maskPhoneNumber(mobile)));
        tap(centre(), "gallerel_bindmobile_layout");
        UserCenterFramentBindFinishMobile shown = (UserCenterFramentBindFinishMobile) page();
        tap(centre(), "gallerel_update_mobile");

        // The old number's code gives a ticket, then the new number is bound with it.
        assertTrue(page() instanceof UserCenterFramentUpdateMobile);
        fill("gallerel_edit_sms", sendSms(centre(), game, mobile));
        tap(centre(), "gallerel_next");
        assertTrue(waitFor(() -> page() instanceof UserCenterFramentBindMobile, 5000));
        String newMobile = freshMobile();
        fill("gallerel_edit_register_phone", newMobile);
        fill("gallerel_edit_sms", sendSms(centre(), game, newMobile));
        tap(centre(), "gallerel_next");
        // Message 12 closes the two change pages and shows the new number on the one below.
        assertTrue("message 12", waitFor(() -> page() == shown
                && screenText(shown.getView()).contains(UxUtil.maskPhoneNumber(newMobile)), 5000));
        assertEquals(newMobile, backendLogin(null).getJSONObject("userInfo").getString("mobileNumber"));
        // The change ends the session: the person confirms and the game is told of the logout.
        confirmDialog(string("gallerel_token_invalid"));
        assertNotNull(waitEvent("logout", 5000));
    }
}
