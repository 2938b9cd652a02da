/*
 * Registers and real-names a new player while BackendServer challenges the sub-account create with
 * a slider and the login with a password, then passes the challenges in that order. The counts
 * taken from the mark show that each challenged call reached the backend twice, with one verify
 * request per challenge.
 */
package com.gallerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.gallerel.stub.backend.BackendServer;
import com.gallerel.ui.SlideActivity;
import com.gallerel.ui.VerificationPwdActivity;

import org.junit.Test;

/** Requests the server challenges go on once the player passes the slider (type 3) or the password check. */
public class ChallengeTest extends AccountTestBase {

    @Test
    public void sliderAndPasswordChallengesRetryTheRequest() {
        startGame();
        BackendServer.challenge("sdk.subaccount.create", "slider");
        BackendServer.challenge("sdk.subaccount.login", "password");
        int mark = BackendServer.LOG.size();
        realName(register(newAccount()), adultId());

        solveSlider(next(SlideActivity.class, 10000));
        VerificationPwdActivity pwd = next(VerificationPwdActivity.class, 10000);
        // Until the password is given, the login must still be held back.
        assertNull(findEvent("login success"));
        type(pwd, "gallerel_edit_password", PWD);
        click(pwd, "gallerel_next");
        assertNotNull(waitEvent("login success", 10000));
        assertEquals(2, received("sdk.subaccount.create", mark));
        assertEquals(2, received("sdk.subaccount.login", mark));
        assertEquals(2, received("sdk.secure.verify.challenge", mark));
    }
}
