package com.gallerel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.gallerel.core.SQLiteHelper;
import com.gallerel.demo.GameActivity;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRel;
import com.gallerel.ui.PayActivity;

import org.json.JSONObject;
import org.junit.Test;

import cn.gravity.android.GravityEngineSDK;

/**
 * Register, login, pay, logout and Extend.logAction reach the attribution stand-in once each,
 * and the 5-minute timer sends no kept event again.
 */
public class GravityEngineTest extends PluginsTestBase {

    private static long count(String event) {
        synchronized (GravityEngineSDK.EVENTS) {
            return GravityEngineSDK.EVENTS.stream().filter(e -> event.equals(e.optString("event"))).count();
        }
    }

    /** The events kept in the table that the 5-minute timer sends from. */
    private static int kept() {
        try (Cursor c = SQLiteHelper.getInstance().query("ux_tf_events", null, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void accountPayAndGameEventsReachGravityEngineOnceEach() throws Exception {
        startGame();
        loginNewAccount();
        Extend.getInstance().logAction("level_up", new JSONObject().put("level", 2));
        GalleRel.getInstance().pay(GameActivity.order("ge-1", "gems", "6.00"));
        PayActivity pay = next(PayActivity.class, 10000);
        click(pay, "gallerel_pay_button");
        waitNextStarted(5000); // the H5 cashier; the order is kept by now
        // Test-only: the billing stand-in answers unpaid, so the order is marked paid here.
        markPaid(pay.sdkOrderNo);
        logout();
        waitEvent("logout", 5000);
        // Logging in again (the last account signs in by itself) restarts the order and event timer.
        GameActivity.events.clear();
        GalleRel.getInstance().login();
        start(waitNextStarted(5000));
        waitEvent("login success", 10000);
        waitFor(() -> count("$PayEvent") > 0, 10000);
        assertEquals(1, count("$AppRegister"));
        assertEquals(2, count("$AppLogin"));
        assertEquals(1, count("level_up"));
        assertEquals(1, count("$PayEvent"));
        assertEquals(1, count("$AppLogout"));
        assertTrue(waitFor(() -> kept() == 0, 5000)); // nothing kept for the timer to send again
    }
}
