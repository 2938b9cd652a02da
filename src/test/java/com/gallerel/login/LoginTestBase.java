package com.gallerel.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.channel.dxsdk.activity.LoginAccoutActivity;
import com.gallerel.channel.dxsdk.activity.LoginLastActivity;
import com.gallerel.channel.dxsdk.activity.LoginOtherWayActivity;
import com.gallerel.channel.dxsdk.activity.LoginSwitchActivity;
import com.gallerel.channel.dxsdk.activity.RealNameActivity;
import com.gallerel.demo.GameActivity;
import com.gallerel.entity.UInitConfig;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRel;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.gallerel.ui.SlideActivity;
import com.gallerel.util.MD5Utils;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

/** Steps a person takes on the official channel's login screens, shared by the login tests. */
public abstract class LoginTestBase extends AppTestBase {
    private static final AtomicInteger SEQ = new AtomicInteger();

    /** A fresh name, unique in the JVM, so each test has its own accounts. */
    protected static String fresh(String prefix) {
        return prefix + (System.nanoTime() % 100000) + SEQ.incrementAndGet();
    }

    protected static String freshMobile() {
        return String.format("139%08d", (System.nanoTime() / 1000 + SEQ.incrementAndGet()) % 100000000);
    }

    /** An account known to the backend, already verified as an adult. */
    protected static String seedAccount(String password) {
        return seedAccount(fresh("acc"), password, idCard(30));
    }

    /** An account of this name known to the backend; an empty idCard leaves it unverified. */
    protected static String seedAccount(String account, String password, String idCard) {
        BackendServer.addAccount(account, MD5Utils.getMD5Str(password), idCard);
        return account;
    }

    /** The account screen's "other way" link, then the grid of the other ways. */
    protected LoginOtherWayActivity otherWays(Activity accountScreen) {
        click(accountScreen, "gallerel_other_way");
        return next(LoginOtherWayActivity.class, 5000);
    }

    /** Opens the slider a screen asked for, passes it, and hands its result back to that screen. */
    protected void slideFor(Activity screen) {
        Intent request = waitNextStarted(5000);
        if (request == null) throw new AssertionError("no slider opened");
        SlideActivity slide = (SlideActivity) start(request);
        passSlider(slide);
        if (!waitFor(slide::isFinishing, 5000)) throw new AssertionError("slider not passed");
        deliverResult(screen, slide, request);
    }

    /** The game asks to log in; returns the first login screen that opens. */
    protected Activity gameLogin() {
        GalleRel.getInstance().login();
        Intent next = waitNextStarted(10000);
        if (next == null) throw new AssertionError("no login screen opened");
        return start(next);
    }

    /** Logs in on the account screen the game's login opens; returns the game's callback text. */
    protected String loginWithPassword(String account, String password) {
        Activity screen = gameLogin();
        if (!(screen instanceof LoginAccoutActivity)) throw new AssertionError("opened " + screen);
        agree(screen);
        type(screen, "gallerel_edit_account", account);
        type(screen, "gallerel_edit_password", password);
        click(screen, "gallerel_next");
        return waitEvent("login success", 15000);
    }

    /** The game logs in again: the last account's screen, "switch", then the saved accounts list. */
    protected LoginSwitchActivity openSwitchList() {
        GameActivity.events.clear();
        Activity last = gameLogin();
        if (!(last instanceof LoginLastActivity)) throw new AssertionError("opened " + last);
        click(last, "gallerel_switchbutton");
        return next(LoginSwitchActivity.class, 5000);
    }

    /** The game asks for the last account's countdown screen to show (UInitConfig). */
    protected static void showCountdown() {
        ((UInitConfig) Extend.getInstance().callFunction("data", "getInitConfig")).setAbleShowCountDown(true);
    }

    /** The "userId":N part of a login callback's JSON. */
    protected static String userId(String event) {
        return event.substring(event.indexOf("\"userId\""), event.indexOf(",\"subAccId\""));
    }

    /** Taps the tile with this text in the other-ways grid. */
    protected static void tapTile(LoginOtherWayActivity other, String text) {
        GridView grid = (GridView) find(other, "gallerel_way_layout");
        for (int pos = 0; pos < grid.getAdapter().getCount(); pos++) {
            View tile = grid.getAdapter().getView(pos, null, grid);
            if (screenText(tile).contains(text)) {
                grid.performItemClick(tile, pos, pos);
                idle();
                return;
            }
        }
        throw new AssertionError("no tile " + text);
    }

    protected static void agree(Activity a) {
        ((CheckBox) find(a, "gallerel_checkread")).setChecked(true);
    }

    /** Whether a toast with this text shows within the time. */
    protected static boolean toastShown(String text, long ms) {
        return waitFor(() -> {
            Toast t = ShadowToast.getLatestToast();
            if (t == null || t.getView() == null) return false;
            TextView tv = t.getView().findViewById(t.getView().getResources()
                    .getIdentifier("gallerel_tips", "id", PACKAGE));
            return tv != null && text.contentEquals(tv.getText());
        }, ms);
    }

    /** Picks the entry showing this text in the dropdown list the screen opened. */
    protected void pickFromDropdown(String text) {
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (screenText(row).contains(text)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + text + " in the dropdown");
    }

    /** Drags the slider piece onto the gap of the challenge the backend made, and releases it. */
    protected static void passSlider(SlideActivity s) {
        if (!waitFor(() -> !s.sliderId.isEmpty() && s.backgroundImage.getWidth() > 0, 10000)) {
            throw new AssertionError("no slider challenge shown");
        }
        SeekBar bar = s.seekBar;
        SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
        double target = BackendServer.lastSliderGap() * s.backgroundImage.getWidth();
        int travel = bar.getWidth() - s.sliderPiece.getWidth();
        l.onStartTrackingTouch(bar);
        for (int p = 1; p <= 100 && (travel * p / 100) < target; p++) {
            bar.setProgress(p);
        }
        l.onStopTrackingTouch(bar);
        idle();
    }

    /** Fills in the real-name screen that follows a first login, and submits it. */
    protected void verifyRealName(int age) {
        RealNameActivity r = next(RealNameActivity.class, 10000);
        type(r, "gallerel_edit_name", "张三");
        type(r, "gallerel_edit_code", idCard(age));
        click(r, "gallerel_next");
    }

    /** An 18-character ID number, with a valid check digit, of a person of this age. */
    protected static String idCard(int age) {
        String body = "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (body.charAt(i) - '0') * w[i];
        return body + "10X98765432".charAt(sum % 11);
    }
}
