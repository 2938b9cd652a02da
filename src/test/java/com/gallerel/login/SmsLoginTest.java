/*
 * Logs in by SMS code from the other-ways grid on a fresh mobile. A wrong code is refused with the
 * backend's error toast, and the recorded code then passes. The real-name step for a 25-year-old
 * comes before the login callback.
 */
package com.gallerel.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gallerel.channel.dxsdk.activity.LoginMobileActivity;
import com.gallerel.stub.backend.BackendServer;

import org.junit.Test;

/** SMS-code login from the other-ways grid; a wrong code is refused. */
public class SmsLoginTest extends LoginTestBase {

    @Test
    public void smsCodeLoginReachesGame() {
        startGame();
        tapTile(otherWays(gameLogin()), string("gallerel_loginway_duanxin"));
        Activity screen = next(LoginMobileActivity.class, 5000);
        String mobile = freshMobile();
        type(screen, "gallerel_edit_register_phone", mobile);
        click(screen, "gallerel_sendsms");
        assertTrue(waitFor(() -> BackendServer.lastSmsCode(mobile) != null, 10000));
        String code = BackendServer.lastSmsCode(mobile);

        agree(screen);
        // The wrong code always differs from the real one: 000000, unless that is the real code,
        // then 111111.
        type(screen, "gallerel_edit_sms", code.equals("000000") ? "111111" : "000000");
        click(screen, "gallerel_next");
        assertTrue(toastShown("wrong SMS code [30004]", 10000));
        assertNull(findEvent("login success"));

        type(screen, "gallerel_edit_sms", code);
        click(screen, "gallerel_next");
        verifyRealName(25);
        assertNotNull(waitEvent("login success", 15000));
    }
}
