package com.gallerel.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.gallerel.channel.dxsdk.activity.LoginAccoutActivity;
import com.gallerel.channel.dxsdk.activity.LoginLastActivity;
import com.gallerel.channel.dxsdk.activity.LoginSwitchActivity;
import com.gallerel.channel.dxsdk.activity.RealNameActivity;
import com.gallerel.channel.dxsdk.activity.RegiestAccountActivity;
import com.gallerel.entity.UInitConfig;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRel;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.gallerel.ui.SlideActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

/** Drives the official channel's screens as a person does, to give the account jobs a logged-in player. */
public abstract class AccountTestBase extends AppTestBase {
    static final String PWD = "secret123";
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A fresh account name that the register screen accepts. */
    static String newAccount() {
        return "acct" + (System.nanoTime() % 100000000L) + SEQ.incrementAndGet();
    }

    /** An 18-character ID number with a valid check digit for someone born on that day. */
    static String idCard(LocalDate birth) {
        String s = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (s.charAt(i) - '0') * w[i];
        return s + "10X98765432".charAt(sum % 11);
    }

    static String adultId() {
        return idCard(LocalDate.now().minusYears(30));
    }

    /** GalleRel.login as the game calls it, up to the account + password screen. */
    LoginAccoutActivity openLogin() {
        // as a game that shows the last-account countdown, so the player can switch away from it
        ((UInitConfig) Extend.getInstance().callFunction("data", "getInitConfig")).setAbleShowCountDown(true);
        GalleRel.getInstance().login();
        Activity a = start(waitNextStarted(10000));
        if (a instanceof LoginLastActivity) {
            // a saved account: switch away from it before its countdown ends, then "other way"
            click(a, "gallerel_switchbutton");
            click(next(LoginSwitchActivity.class, 5000), "gallerel_loginway_other");
            a = next(LoginAccoutActivity.class, 5000);
        }
        return (LoginAccoutActivity) a;
    }

    /** The text of the latest toast, once the 150 ms that ToastUtil waits have passed. */
    static String lastToast() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : t.getView() != null ? screenText(t.getView()) : ShadowToast.getTextOfLatestToast();
    }

    /** Registers a new account on the register screen (slider included); it is logged in at once, up to the real-name screen. */
    RealNameActivity register(String account) {
        LoginAccoutActivity login = openLogin();
        click(login, "gallerel_regiest");
        Intent regIntent = waitNextStarted(5000);
        RegiestAccountActivity reg = (RegiestAccountActivity) start(regIntent);
        ((CheckBox) find(reg, "gallerel_checkread")).setChecked(true);
        type(reg, "gallerel_edit_account", account);
        type(reg, "gallerel_edit_password", PWD);
        type(reg, "gallerel_edit_password_ag", PWD);
        click(reg, "gallerel_next");
        Intent slideIntent = waitNextStarted(5000);
        SlideActivity slide = (SlideActivity) start(slideIntent);
        solveSlider(slide);
        waitFor(slide::isFinishing, 5000);
        deliverResult(reg, slide, slideIntent);
        return next(RealNameActivity.class, 10000);
    }

    /** A second login of the last account: GalleRel.login, then the last-account screen logs in by itself. */
    void loginAgain() {
        GalleRel.getInstance().login();
        next(LoginLastActivity.class, 10000);
    }

    /** Logs in on the account + password screen, up to the next screen of the login chain. */
    void loginWith(String account) {
        LoginAccoutActivity login = openLogin();
        ((CheckBox) find(login, "gallerel_checkread")).setChecked(true);
        type(login, "gallerel_edit_account", account);
        type(login, "gallerel_edit_password", PWD);
        click(login, "gallerel_next");
    }

    /** Fills the real-name screen and submits it. */
    static void realName(RealNameActivity a, String id) {
        type(a, "gallerel_edit_name", "张三");
        type(a, "gallerel_edit_code", id);
        click(a, "gallerel_next");
    }

    /** A new adult account, registered, verified and logged in with its default sub-account; returns the account. */
    String newPlayer() {
        String account = newAccount();
        realName(register(account), adultId());
        assertNotNull(waitEvent("login success", 15000));
        return account;
    }

    /** Drags the slider to the gap the stand-in drew, as a person does. */
    static void solveSlider(SlideActivity s) {
        assertTrue("slider image", waitFor(() -> s.seekBar.isEnabled() && !s.sliderId.isEmpty(), 10000));
        SeekBar bar = s.seekBar;
        int travel = bar.getWidth() - s.sliderPiece.getWidth();
        double x = BackendServer.lastSliderGap() * s.backgroundImage.getWidth();
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress((int) Math.round(x * 100 / travel));
        l.onStopTrackingTouch(bar);
        idle();
    }

    /** The dialog shown last, with the given text, or null. */
    static Dialog dialogWith(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && screenText(d.getWindow().getDecorView()).contains(text) ? d : null;
    }

    static int id(String idName) {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", PACKAGE);
    }

    static void clickInDialog(Dialog d, String idName) {
        assertTrue(d.findViewById(id(idName)).performClick());
        idle();
    }

    /** How often the stand-in got this method since LOG had the given size. */
    static long received(String method, int since) {
        synchronized (BackendServer.LOG) {
            return BackendServer.LOG.subList(since, BackendServer.LOG.size()).stream().filter(method::equals).count();
        }
    }

}
