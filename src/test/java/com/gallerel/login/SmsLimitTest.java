/*
 * The first test sends codes from new mobile screens twice with no slider. The third send must
 * withhold the code until the slider is passed. The second test saves a slider ticket, drops
 * SlideUtil's in-memory copy and checks that channel init reads it back.
 */
package com.gallerel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.gallerel.channel.DxChannel;
import com.gallerel.channel.dxsdk.activity.LoginMobileActivity;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.util.SlideUtil;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Two codes a mobile a day go without a slider (SmsMgr); the third needs the slider's ticket, which is kept across starts. */
public class SmsLimitTest extends LoginTestBase {

    /**
     * Each call starts a new mobile-login screen, so the limit is counted across screens; the
     * screen is returned for slideFor.
     */
    private Activity sendFromNewScreen(String mobile) {
        Activity screen = start(new Intent(game, LoginMobileActivity.class).putExtra("canback", true));
        type(screen, "gallerel_edit_register_phone", mobile);
        click(screen, "gallerel_sendsms");
        return screen;
    }

    @Test
    public void thirdCodeOfTheDayNeedsTheSlider() {
        startGame();
        String mobile = freshMobile();
        String previous = null;
        for (int i = 0; i < 2; i++) {
            sendFromNewScreen(mobile);
            String before = previous;
            // before is copied because the lambda needs an effectively final value; the wait
            // passes only once a code different from the previous one is recorded.
            assertTrue(waitFor(() -> BackendServer.lastSmsCode(mobile) != null
                    && !BackendServer.lastSmsCode(mobile).equals(before), 10000));
            previous = BackendServer.lastSmsCode(mobile);
        }
        assertFalse(BackendServer.LOG.contains("sdk.slider.generate"));
        // A condition that never holds makes this a plain 1.1-second pause before the third send.
        waitFor(() -> false, 1100);

        Activity third = sendFromNewScreen(mobile);
        // The third send alone must not deliver a code: the recorded code is still the second one
        // until the slider is passed.
        assertEquals(previous, BackendServer.lastSmsCode(mobile));
        slideFor(third);
        String last = previous;
        assertTrue(waitFor(() -> !last.equals(BackendServer.lastSmsCode(mobile)), 10000));
        assertNotEquals(previous, BackendServer.lastSmsCode(mobile));
    }

    @Test
    public void savedSliderTicketIsRestoredAtStart() throws Exception {
        String mobile = freshMobile();
        SlideUtil.saveData(new JSONObject().put("ticket", "T1").put("type", 3).put("count", 1), mobile, 2);
        // Nulling the static field drops the in-memory copy, so getTicket returns empty until
        // initApplicationEX reads the saved data again.
        ReflectionHelpers.setStaticField(SlideUtil.class, "slideDataSms", null);
        assertEquals("", SlideUtil.getTicket(mobile, 2));
        new DxChannel("officialandriod").initApplicationEX(app);
        assertEquals("T1", SlideUtil.getTicket(mobile, 2));
    }
}
