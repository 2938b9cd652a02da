/*
 * A 30.00 order with the 9折 coupon shows 27 on the pay button and is kept at 27.0. After the H5
 * cashier is closed as "done", the result page counts down and reports failure -3002 with no
 * success. A second 6.00 order is marked paid while the H5 cashier polls, which opens the success
 * page with showType 1. That page reports pay success with the game's order no.
 */
package com.gallerel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.gallerel.demo.GameActivity;
import com.gallerel.ui.CouponsActivity;
import com.gallerel.ui.PayActivity;
import com.gallerel.ui.PayQueryActivity;
import com.gallerel.ui.PayWebActivity;

import org.junit.Test;

/** Cashier, H5 cashier and result page (unknown and paid); coupon picker. */
public class PayTest extends PayTestBase {

    @Test
    public void couponOrderEndsUnknownAndPaidOrderReturnsGamesOrderNo() {
        startGame();
        registerAndLogin();
        PayActivity pay = pay("o1", "30.00");
        click(pay, "gallerel_choose_coupon");
        Intent pick = waitNextStarted(3000);
        CouponsActivity coupons = (CouponsActivity) start(pick);
        // Two coupons are expected for a 30.00 order, and the grid's second child is the 9折 one.
        waitFor(() -> coupons.coupons.size() == 2, 5000);
        GridView grid = coupons.gridView;
        grid.performItemClick(grid.getChildAt(1), 1, 1); // the 9折 coupon
        click(coupons, "gallerel_next");
        deliverResult(pay, coupons, pick);
        // 30.00 at 90% gives 27, which the pay button's text must include.
        assertTrue(pay.payButton.getText().toString(), pay.payButton.getText().toString().contains("27"));

        payOnWebAndClose(pay, "gallerel_dialog_cancel"); // "done"
        assertEquals("27.0", keptOrderAmount(pay.sdkOrderNo)); // the server took the coupon
        PayQueryActivity query = next(PayQueryActivity.class, 5000);
        // Waits up to 15 seconds for the result page's countdown to drop below zero before going
        // back to the game.
        waitFor(() -> query.countdown < 0, 15000);
        click(query, "gallerel_back_game");
        // The trailing space matches only order o1, not an order such as o10.
        String e = waitEvent("pay failed o1 ", 3000);
        assertNotNull(GameActivity.events.toString(), e);
        assertTrue(e, e.contains("-3002"));
        assertNull(findEvent("pay success"));

        // Paid: the H5 cashier's poll opens the success page, which gives the game its own order no.
        PayActivity paid = pay("o3", "6.00");
        click(paid, "gallerel_pay_button");
        PayWebActivity web = (PayWebActivity) start(waitNextStarted(10000));
        // Marking web.orderNo paid lets the H5 cashier's poll see the payment and open the success
        // page.
        markPaid(web.orderNo);
        PayQueryActivity success = next(PayQueryActivity.class, 10000);
        assertEquals(1, success.showType);
        click(success, "gallerel_back_game");
        assertNotNull(GameActivity.events.toString(), waitEvent("pay success o3", 3000));
    }
}
