/*
 * Paying before login brings the token-invalid dialog and a logout, with no env.confirm call.
 * Paying without role info fails with the argument error code. A 6.00 order, with the coupon
 * picker closed and the web cashier answered "not done", is reported cancelled and kept with its
 * amount. After the finished screens are destroyed and the last account logs in again, the backend
 * must receive an order query.
 */
package com.gallerel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gallerel.common.ErrorCode;
import com.gallerel.demo.GameActivity;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.open.GalleRel;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.ui.CouponsActivity;
import com.gallerel.ui.PayActivity;

import org.junit.Test;

/** Orders kept in ux_pay_order_infos and polled after the next login; the pay refusals and the cashier's cancel branch. */
public class OrderPollingTest extends PayTestBase {

    @Test
    public void cancelledOrderIsPolledAfterNextLogin() {
        startGame();
        GalleRel.getInstance().pay(GameActivity.order("early", "gems", "6.00"));
        // UN_LOGIN goes through the token check: the "log in again" dialog, then onLogout.
        assertTrue(answerDialog("gallerel_dialog_confirm").contains(string("gallerel_token_invalid")));
        assertNotNull(waitEvent("logout", 3000));
        assertNull(findEvent("pay"));
        assertFalse(BackendServer.LOG.contains("sdk.env.confirm"));

        registerAndLogin();
        UOrderInfo roleless = GameActivity.order("o0", "gems", "6.00");
        roleless.gameRoleInfo = null;
        GalleRel.getInstance().pay(roleless);
        // The failure callback text carries the PAY_FAIL_ARGUMENT code in quotes.
        assertTrue(waitEvent("pay failed o0", 3000).contains("\"" + ErrorCode.PAY_FAIL_ARGUMENT.getCode() + "\""));

        PayActivity pay = pay("o2", "6.00");
        click(pay, "gallerel_choose_coupon");
        Intent pick = waitNextStarted(3000);
        CouponsActivity coupons = (CouponsActivity) start(pick);
        assertTrue(waitFor(() -> coupons.coupons.size() == 1, 5000)); // 满10减2 is not offered for 6.00
        click(coupons, "gallerel_close");
        deliverResult(pay, coupons, pick);
        payOnWebAndClose(pay, "gallerel_dialog_confirm"); // "not done"
        assertNotNull(GameActivity.events.toString(), waitEvent("pay cancelled o2", 3000));
        // keptOrderAmount polls the table because it is written in the background; with no coupon
        // the kept amount is the full 6.0.
        assertEquals("6.0", keptOrderAmount(pay.sdkOrderNo));

        // Destroying finished screens ends their polling, and clearing the log means the query
        // check below counts only calls made after the new login.
        destroyFinished();
        BackendServer.LOG.clear();
        logout();
        GalleRel.getInstance().login();
        start(waitNextStarted(10000)); // the last account logs in by itself
        // Two login callbacks are expected: one from registerAndLogin and one from the automatic
        // last-account login.
        assertTrue(waitFor(() -> GameActivity.events.stream().filter(e -> e.startsWith("login success")).count() == 2, 10000));
        assertTrue(BackendServer.LOG.toString(), waitFor(() -> BackendServer.LOG.contains("sdk.pay.order.query"), 8000));
    }
}
