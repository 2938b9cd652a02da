package com.gallerel.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import java.time.LocalDate;

/** A minor's sub-account login is refused and the channel shows the anti-addiction notice, whose button exits. */
public class AntiAddictionTest extends AccountTestBase {

    @Test
    public void minorIsRefusedWithNotice() {
        startGame();
        int mark = com.gallerel.stub.backend.BackendServer.LOG.size();
        realName(register(newAccount()), idCard(LocalDate.now().minusYears(12)));
        assertTrue(waitFor(() -> dialogWith(string("gallerel_tishi_fcm_wcn")) != null, 10000));
        assertTrue(received("sdk.subaccount.login", mark) >= 1);
        assertNull(findEvent("login success"));
        // The notice's button ends the refused login: the game is told to exit.
        clickInDialog(dialogWith(string("gallerel_tishi_fcm_wcn")), "gallerel_dialog_confirm");
        assertNotNull(waitEvent("game exit", 5000));
    }
}
