/*
 * Resets a seeded mobile account's password. The SMS screen needs a passed slider before the code
 * is sent and refuses a too-short code. It then accepts the code the stub backend recorded, and
 * the reset screen sets a new password. The login screen opened first stays below these screens
 * and is reused for the final login with the new password.
 */
package com.gallerel.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gallerel.channel.dxsdk.activity.ResetPasswordActivity;
import com.gallerel.channel.dxsdk.activity.ResetPasswordSmsActivity;
import com.gallerel.stub.backend.BackendServer;

import org.junit.Test;

/** Reset a password by SMS code, then log in with the new one. */
public class ResetPasswordTest extends LoginTestBase {

    @Test
    public void passwordResetBySmsLetsTheNewPasswordIn() {
        String mobile = seedAccount(freshMobile(), "oldpass12", idCard(30));
        startGame();
        Activity login = gameLogin();
        click(login, "gallerel_forgetpassword");
        Activity sms = next(ResetPasswordSmsActivity.class, 5000);
        type(sms, "gallerel_edit_register_phone", mobile);
        click(sms, "gallerel_sendsms");
        slideFor(sms);
        // The stub backend keeps the last code per mobile; null means no code has been sent yet.
        assertTrue(waitFor(() -> BackendServer.lastSmsCode(mobile) != null, 10000));

        // A two-digit code must fail the screen's format check before anything is sent.
        type(sms, "gallerel_edit_sms", "12");
        click(sms, "gallerel_next");
        assertTrue(toastShown(string("gallerel_mobile__sms_tips_format"), 3000));
        type(sms, "gallerel_edit_sms", BackendServer.lastSmsCode(mobile));
        click(sms, "gallerel_next");

        Activity reset = next(ResetPasswordActivity.class, 10000);
        type(reset, "gallerel_edit_password", "newpass34");
        type(reset, "gallerel_edit_password_ag", "newpass34");
        click(reset, "gallerel_next");
        assertTrue(toastShown(string("gallerel_resetpassword_tips_succ"), 10000));

        agree(login);
        type(login, "gallerel_edit_account", mobile);
        type(login, "gallerel_edit_password", "newpass34");
        click(login, "gallerel_next");
        assertNotNull(waitEvent("login success", 15000));
    }
}
