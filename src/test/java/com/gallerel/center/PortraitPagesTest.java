/*
 * Drives the user centre in a portrait game, where the My page's rows launch separate activities
 * instead of swapping fragments. The test opens the real-name, password and mobile screens in
 * turn. After each change it checks the toast, the finishing screen and the backend's stored
 * account. Activity lifecycles are moved by hand through the controllers list: over() pauses the
 * game when a screen opens, and closed() replays the order Android uses when a screen finishes.
 * The password change ends the session, so the test logs in again before the mobile steps. The
 * user-centre panel and the `shown` activity stay in use across the steps.
 */
package com.gallerel.center;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.CheckBox;

import com.gallerel.channel.dxsdk.activity.BindMobileActivity;
import com.gallerel.channel.dxsdk.activity.BindMobileFinishActivity;
import com.gallerel.channel.dxsdk.activity.LoginAccoutActivity;
import com.gallerel.channel.dxsdk.activity.RealNameActivity;
import com.gallerel.channel.dxsdk.activity.RealNameFinishActivity;
import com.gallerel.channel.dxsdk.activity.UpdateMobileActivity;
import com.gallerel.channel.dxsdk.activity.UpdatePwdActivity;
import com.gallerel.demo.GameActivity;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRel;
import com.gallerel.util.UxUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * In a portrait game, the My page's rows open the channel's own screens instead of the
 * centre's pages. One test, as the SDK starts once a JVM: the password change ends the session,
 * so the player logs in again for the mobile.
 */
@Config(qualifiers = "port")
public class PortraitPagesTest extends CenterTestBase {
    /**
     * This value is set by the password step and then reused for the second login and for every
     * later backend check, so those steps depend on the change succeeding.
     */
    static final String NEW_PWD = "xyz98765";

    @Test
    public void realNamePasswordAndMobileScreens() throws Exception {
        login(false);
        Extend.getInstance().showUserCenterView();
        // The polling waits until the My page has loaded the account and shows it as not yet
        // verified, before the row is tapped.
        assertTrue(waitFor(() -> screenText(centre()).contains(string("gallerel_bind_idcard_none")), 5000));
        tap(centre(), "gallerel_reaalname_laypout");
        RealNameActivity real = over(RealNameActivity.class);
        // A close control is expected on this entry to the real-name screen.
        assertTrue("showType 2 may be closed", find(real, "gallerel_close").isShown());
        type(real, "gallerel_edit_name", "张三");
        type(real, "gallerel_edit_code", ID_CARD);
        click(real, "gallerel_next");
        assertTrue(toastShown(string("gallerel_tip_realnamesucc")));
        assertTrue(real.isFinishing());
        assertTrue(backendLogin(null).getJSONObject("userInfo").getBoolean("isRealName"));

        // Closing the screen resumes the game, and the My page is then expected to show the player
        // as verified.
        closed(real);
        assertTrue(screenText(centre()).contains(string("gallerel_bind_idcard_over")));
        tap(centre(), "gallerel_reaalname_laypout");
        RealNameFinishActivity done = next(RealNameFinishActivity.class, 3000);
        String text = screenText(decor(done));
        // The name and the ID number appear masked, together with the player's uid.
        assertTrue(text, text.contains("张*") && text.contains("1101**********1233") && text.contains("UID： " + uid));
        click(done, "gallerel_close");
        assertTrue(done.isFinishing());

        tap(centre(), "gallerel_update_pwd");
        UpdatePwdActivity pwd = next(UpdatePwdActivity.class, 3000);
        type(pwd, "gallerel_edit_password_old", PWD);
        type(pwd, "gallerel_edit_password", NEW_PWD);
        type(pwd, "gallerel_edit_password_ag", NEW_PWD);
        click(pwd, "gallerel_next");
        assertTrue(toastShown(string("gallerel_updatepassword_tips_succ")));
        // Logging in at the backend with the new password returns the same uid, which proves the
        // change reached the account.
        assertEquals(uid, backendLogin(NEW_PWD).getJSONObject("userInfo").getLong("uid"));
        // The change invalidates the token. The dialog must be confirmed before the game gets its
        // logout event.
        confirmDialog(string("gallerel_token_invalid"));
        assertNotNull(waitEvent("logout", 5000));

        // The game logs in again with the new password; the verified player meets no real-name step.
        GameActivity.events.clear();
        // Only events from after the clear remain in the list, so the wait below can only be met
        // by this second login.
        GalleRel.getInstance().login();
        LoginAccoutActivity login = next(LoginAccoutActivity.class, 5000);
        type(login, "gallerel_edit_account", account);
        type(login, "gallerel_edit_password", NEW_PWD);
        ((CheckBox) find(login, "gallerel_checkread")).setChecked(true);
        click(login, "gallerel_next");
        assertNotNull(waitEvent("login success", 15000));

        Extend.getInstance().showUserCenterView();
        idle();
        tap(centre(), "gallerel_bindmobile_layout");
        BindMobileActivity bind = over(BindMobileActivity.class);
        String mobile = freshMobile();
        type(bind, "gallerel_edit_register_phone", mobile);
        // The SMS code is requested from this screen's own view tree, with the screen as the host
        // activity.
        type(bind, "gallerel_edit_sms", sendSms(decor(bind), bind, mobile));
        click(bind, "gallerel_next");
        assertTrue(toastShown(string("gallerel_bind_mobile_succ")));
        assertTrue(bind.isFinishing());
        assertEquals(mobile, backendLogin(NEW_PWD).getJSONObject("userInfo").getString("mobileNumber"));

        closed(bind);
        assertTrue(screenText(centre()).contains(UxUtil.maskPhoneNumber(mobile)));
        tap(centre(), "gallerel_bindmobile_layout");
        // This screen stays open under the change flow. The last check reads the new number from
        // its view.
        BindMobileFinishActivity shown = next(BindMobileFinishActivity.class, 3000);
        assertTrue(screenText(decor(shown)).contains("UID： " + uid));
        click(shown, "gallerel_update_mobile");
        UpdateMobileActivity update = next(UpdateMobileActivity.class, 3000);
        type(update, "gallerel_edit_sms", sendSms(decor(update), update, mobile));
        click(update, "gallerel_next");
        // Verifying the old number's code opens the bind screen again, this time titled for an
        // update.
        BindMobileActivity change = next(BindMobileActivity.class, 5000);
        assertTrue(screenText(decor(change)).contains(string("gallerel_bind_mobile_update")));
        String newMobile = freshMobile();
        type(change, "gallerel_edit_register_phone", newMobile);
        type(change, "gallerel_edit_sms", sendSms(decor(change), change, newMobile));
        click(change, "gallerel_next");
        // No screen is closed by hand here; the bound-number screen must update its own text
        // within 5 s.
        assertTrue("message 12", waitFor(() -> screenText(decor(shown)).contains(UxUtil.maskPhoneNumber(newMobile)), 5000));
        assertEquals(newMobile, backendLogin(NEW_PWD).getJSONObject("userInfo").getString("mobileNumber"));
        confirmDialog(string("gallerel_token_invalid"));
        assertNotNull(waitEvent("logout", 5000));
    }

    /** The channel's screen opens over the game, which Android pauses while it is up. */
    private <T extends Activity> T over(Class<T> cls) {
        // Only the game is paused; the new screen itself is not moved through its lifecycle here.
        T screen = next(cls, 3000);
        controllerOf(game).pause();
        return screen;
    }

    /** The closed screen pauses, the game resumes under it, and then the screen goes, in Android's order. */
    private void closed(Activity screen) {
        // The order is pause the closing screen, resume the game, then stop and destroy the
        // screen. Destroying the screen before the game resumes would not follow Android's order.
        controllerOf(screen).pause();
        controllerOf(game).resume();
        controllerOf(screen).stop().destroy();
        idle();
    }

    private ActivityController<?> controllerOf(Activity a) {
        // The controller is found by reference equality. get() throws NoSuchElementException if
        // the activity was not started through a controller in the list.
        return controllers.stream().filter(c -> c.get() == a).findFirst().get();
    }
}
