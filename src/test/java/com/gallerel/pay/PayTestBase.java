package com.gallerel.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.SeekBar;

import com.gallerel.channel.dxsdk.activity.RealNameActivity;
import com.gallerel.core.SQLiteHelper;
import com.gallerel.demo.GameActivity;
import com.gallerel.open.GalleRel;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.gallerel.ui.PayActivity;
import com.gallerel.ui.PayWebActivity;
import com.gallerel.ui.SlideActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Drives the official account screens and the cashier as a person does. */
public abstract class PayTestBase extends AppTestBase {
    /**
     * Registers a fresh account from the account+password screen (slider included), which logs it
     * in; the forced real-name step follows with a valid adult ID.
     */
    protected void registerAndLogin() {
        GalleRel.getInstance().login();
        click(start(waitNextStarted(10000)), "gallerel_regiest");
        Activity reg = start(waitNextStarted(5000));
        type(reg, "gallerel_edit_account", "pay" + Long.toString(System.nanoTime(), 36));
        type(reg, "gallerel_edit_password", "secret123");
        type(reg, "gallerel_edit_password_ag", "secret123");
        click(reg, "gallerel_checkread");
        click(reg, "gallerel_next");
        Intent slideIntent = waitNextStarted(5000);
        SlideActivity slide = (SlideActivity) start(slideIntent);
        SeekBar bar = slide.seekBar;
        waitFor(bar::isEnabled, 10000);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress((int) Math.round(BackendServer.lastSliderGap() * slide.backgroundImage.getWidth() * 100
                / (bar.getWidth() - slide.sliderPiece.getWidth())));
        drag.onStopTrackingTouch(bar);
        waitFor(slide::isFinishing, 10000);
        deliverResult(reg, slide, slideIntent);
        Activity realName = next(RealNameActivity.class, 10000);
        type(realName, "gallerel_edit_name", "张三");
        type(realName, "gallerel_edit_code", "110105199003071239");
        click(realName, "gallerel_next");
        waitEvent("login success", 10000);
    }

    /** The game pays an order of this price; the cashier it opens. */
    protected PayActivity pay(String outOrderNo, String price) {
        GalleRel.getInstance().pay(GameActivity.order(outOrderNo, "gems", price));
        return next(PayActivity.class, 10000);
    }

    /**
     * Confirms the pay on the cashier, lets the H5 cashier poll the unpaid order, closes it and
     * answers the cashier's "is the pay done?" question with the given dialog button.
     */
    protected void payOnWebAndClose(PayActivity pay, String answer) {
        click(pay, "gallerel_pay_button");
        Intent webIntent = waitNextStarted(10000);
        PayWebActivity web = (PayWebActivity) start(webIntent);
        waitFor(() -> web.pollCount > 2, 5000);
        click(web, "gallerel_close");
        deliverResult(pay, web, webIntent);
        answerDialog(answer);
    }

    /** Waits for a dialog, clicks its button with this id name and returns the text it showed. */
    protected static String answerDialog(String button) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(button, "id", PACKAGE);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 10000);
        Dialog d = ShadowDialog.getLatestDialog();
        String text = screenText(d.getWindow().getDecorView());
        d.findViewById(id).performClick();
        idle();
        return text;
    }

    /** The paymentAmount kept for this SDK order in ux_pay_order_infos (written in the background), or null. */
    protected static String keptOrderAmount(String sdkOrderNo) {
        String[] amount = new String[1];
        waitFor(() -> {
            try (Cursor c = SQLiteHelper.getInstance().query("ux_pay_order_infos", new String[]{"paymentAmount"},
                    "orderId=?", new String[]{sdkOrderNo})) {
                return (amount[0] = c.moveToNext() ? c.getString(0) : null) != null;
            }
        }, 3000);
        return amount[0];
    }

    /** Destroys the screens that finished, as the system does, which ends their polling. */
    protected void destroyFinished() {
        for (ActivityController<?> c : controllers) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        }
        idle();
    }
}
