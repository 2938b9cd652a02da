/*
 * Runs registration and real-name for a new player while BackendServer answers the sub-account
 * create with an SMS challenge and the login with an ID-number challenge. Each verification screen
 * is first submitted empty to check its toast, then filled in. The SMS code is read back from
 * BackendServer, and the ID number is the one already used for real name. sendCode handles the
 * slider that the send-code tap may start before any code is issued.
 */
package com.gallerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallerel.stub.backend.BackendServer;
import com.gallerel.ui.SlideActivity;
import com.gallerel.ui.VerificationCardActivity;
import com.gallerel.ui.VerificationMobileActivity;

import org.junit.Test;

/** Requests the server challenges go on once the player passes the SMS code or the ID-number check. */
public class IdentityChallengeTest extends AccountTestBase {

    /** Taps "send code" on the SMS check, passing the slider it may open first; returns the code sent. */
    String sendCode(VerificationMobileActivity a) {
        click(a, "gallerel_sendsms");
        Intent[] slide = new Intent[1];
        // One wait covers both outcomes: either a code was issued at once, or the app started the
        // slider activity. The assignment inside the lambda captures that intent, and because ||
        // short-circuits, started activities are polled only while no code exists.
        waitFor(() -> BackendServer.lastSmsCode(a.mobile) != null || (slide[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        if (slide[0] != null) {
            SlideActivity s = (SlideActivity) start(slide[0]);
            solveSlider(s);
            assertTrue(waitFor(s::isFinishing, 5000));
            // Hands the slider's result back to the SMS screen so it can go on; the code itself is
            // awaited just below.
            deliverResult(a, s, slide[0]);
        }
        assertTrue(waitFor(() -> BackendServer.lastSmsCode(a.mobile) != null, 10000));
        return BackendServer.lastSmsCode(a.mobile);
    }

    @Test
    public void smsAndIdCardChallengesRetryTheRequest() {
        startGame();
        BackendServer.challenge("sdk.subaccount.create", "sms");
        BackendServer.challenge("sdk.subaccount.login", "idcard");
        int mark = BackendServer.LOG.size();
        String id = adultId();
        realName(register(newAccount()), id);

        VerificationMobileActivity sms = next(VerificationMobileActivity.class, 10000);
        click(sms, "gallerel_next");
        assertTrue(lastToast().contains(string("gallerel_mobile__sms_tips_empty")));
        type(sms, "gallerel_edit_sms", sendCode(sms));
        click(sms, "gallerel_next");

        VerificationCardActivity card = next(VerificationCardActivity.class, 10000);
        click(card, "gallerel_next");
        assertTrue(lastToast().contains(string("gallerel_card_edit_hint")));
        assertNull(findEvent("login success"));
        type(card, "gallerel_edit_card", id);
        click(card, "gallerel_next");
        assertNotNull(waitEvent("login success", 10000));
        assertEquals(2, received("sdk.subaccount.create", mark));
        assertEquals(2, received("sdk.subaccount.login", mark));
        assertEquals(2, received("sdk.secure.verify.challenge", mark));
    }
}
