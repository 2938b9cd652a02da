package com.gallerel.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallerel.channel.dxsdk.activity.LoginAccoutActivity;
import com.gallerel.channel.dxsdk.activity.RealNameActivity;
import com.gallerel.channel.dxsdk.ui.UserCenterMainView;
import com.gallerel.demo.GameActivity;
import com.gallerel.open.GalleRel;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.gallerel.ui.SlideActivity;
import com.gallerel.util.MD5Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Logs a fresh account in through the account + password screen, as a person does, so the float
 * ball and the user centre can be reached.
 */
public abstract class CenterTestBase extends AppTestBase {
    static final String PWD = "abc12345";
    static final String ID_CARD = "110101199003071233";
    protected String account;
    /** The logged-in sub-account's token, as the game got it. */
    protected String token;
    protected long uid;

    /** A new account on the backend stand-in, registered with a passed slider check. */
    static String newAccount() throws Exception {
        String account = "u" + Long.toString(System.nanoTime(), 36);
        JSONObject s = post("sdk.slider.generate", new JSONObject().put("princpal", account).put("bussinessType", 1));
        JSONObject track = new JSONObject().put("backgroundImageWidth", 300)
                .put("tracks", new JSONArray().put(new JSONObject().put("x", BackendServer.lastSliderGap() * 300)));
        JSONObject t = post("sdk.slider.verify", new JSONObject().put("id", s.getString("id")).put("princpal", account).put("slideTrack", track));
        post("sdk.user.register", new JSONObject().put("regType", 2).put("payload", new JSONObject()
                .put("account", account).put("pwd", MD5Utils.getMD5Str(PWD)).put("ticket", t.getString("ticket"))));
        return account;
    }

    private static JSONObject post(String method, JSONObject biz) throws Exception {
        return post(method, biz, "");
    }

    /** A call straight to the backend stand-in, as another client of this account would make it. */
    static JSONObject post(String method, JSONObject biz, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/user/sdk/gateway").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setDoOutput(true);
        c.getOutputStream().write(new JSONObject().put("method", method).put("bizContent", biz.toString()).toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JSONObject out = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return new JSONObject(out.optString("data", "{}"));
        }
    }

    /** This account's data as the backend holds it, from a password login of another client; pwd null: PWD. */
    JSONObject backendLogin(String pwd) throws Exception {
        return post("sdk.user.login", new JSONObject().put("loginType", 1).put("payload", new JSONObject()
                .put("account", account).put("pwd", MD5Utils.getMD5Str(pwd == null ? PWD : pwd))));
    }

    /** Starts the game and logs a new account in, passing the forced real-name step. */
    protected void login() throws Exception {
        login(true);
    }

    /** Without realName, the real-name step is offered, not forced (BackendServer.setRealNameSwitch(2)), and closed. */
    protected void login(boolean realName) throws Exception {
        if (realName) {
            loginAs(true);
            return;
        }
        // The config only offers real name at login, so this player skips it there.
        BackendServer.setRealNameSwitch(2);
        try {
            loginAs(false);
        } finally {
            BackendServer.setRealNameSwitch(1);
        }
    }

    private void loginAs(boolean realName) throws Exception {
        account = newAccount();
        startGame();
        GalleRel.getInstance().login();
        LoginAccoutActivity login = next(LoginAccoutActivity.class, 10000);
        type(login, "gallerel_edit_account", account);
        type(login, "gallerel_edit_password", PWD);
        ((CheckBox) find(login, "gallerel_checkread")).setChecked(true);
        click(login, "gallerel_next");
        RealNameActivity real = next(RealNameActivity.class, 10000);
        if (realName) {
            type(real, "gallerel_edit_name", "张三");
            type(real, "gallerel_edit_code", ID_CARD);
        }
        click(real, realName ? "gallerel_next" : "gallerel_close");
        String done = waitEvent("login success", 15000);
        if (done == null) throw new AssertionError("not logged in: " + GameActivity.events);
        JSONObject result = new JSONObject(done.substring("login success ".length()));
        token = result.getString("token");
        uid = result.getLong("userId");
    }

    /** The user-centre panel on the game's window, or null. */
    static UserCenterMainView centre() {
        return UserCenterMainView.getUserCenterMainView();
    }

    /** The first view in the tree with that id name that is shown. */
    static View view(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", PACKAGE);
        return firstShown(root, id);
    }

    private static View firstShown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = firstShown(g.getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The first shown view of that class in the tree, or null. */
    static <T extends View> T shown(View v, Class<T> cls) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T f = shown(g.getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The user-centre page on top. */
    protected android.app.Fragment page() {
        android.app.FragmentManager fm = game.getFragmentManager();
        fm.executePendingTransactions();
        android.app.Fragment top = null;
        for (android.app.Fragment f : fm.getFragments()) if (f.isAdded() && !f.isHidden()) top = f;
        return top;
    }

    static int id(String idName) {
        return org.robolectric.RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", PACKAGE);
    }

    static void tap(View root, String idName) {
        View v = view(root, idName);
        if (v == null) throw new AssertionError("no view " + idName + " in " + screenText(root));
        v.performClick();
        idle();
    }

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    static WebView web(View root) {
        return (WebView) view(root, "gallerel_webview");
    }

    static String freshMobile() {
        return String.format("137%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Whether the SDK's toast (posted 150 ms late) shows this text within 3 s. */
    static boolean toastShown(String text) {
        return waitFor(() -> {
            Toast t = ShadowToast.getLatestToast();
            TextView tv = t == null || t.getView() == null ? null : t.getView().findViewById(id("gallerel_tips"));
            return tv != null && text.contentEquals(tv.getText());
        }, 3000);
    }

    static void fill(String idName, String text) {
        ((EditText) view(centre(), idName)).setText(text);
    }

    /**
     * Taps the send-code button in root, passing the slider check that host (the activity asking
     * for the result) may open first; returns the code sent.
     */
    protected String sendSms(View root, Activity host, String mobile) {
        tap(root, "gallerel_sendsms");
        Intent[] slide = new Intent[1];
        waitFor(() -> BackendServer.lastSmsCode(mobile) != null || (slide[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        if (slide[0] != null) {
            SlideActivity s = (SlideActivity) start(slide[0]);
            if (!waitFor(() -> !s.sliderId.isEmpty() && s.backgroundImage.getWidth() > 0, 10000)) throw new AssertionError("no slider");
            SeekBar bar = s.seekBar;
            SeekBar.OnSeekBarChangeListener l = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
            double target = BackendServer.lastSliderGap() * s.backgroundImage.getWidth();
            int travel = bar.getWidth() - s.sliderPiece.getWidth();
            l.onStartTrackingTouch(bar);
            for (int p = 1; p <= 100 && travel * p / 100 < target; p++) bar.setProgress(p);
            l.onStopTrackingTouch(bar);
            if (!waitFor(s::isFinishing, 5000)) throw new AssertionError("slider not passed");
            deliverResult(host, s, slide[0]);
        }
        if (!waitFor(() -> BackendServer.lastSmsCode(mobile) != null, 10000)) throw new AssertionError("no code sent to " + mobile);
        return BackendServer.lastSmsCode(mobile);
    }

    /** Taps the confirm button of the dialog shown last, which must show this text. */
    static void confirmDialog(String text) {
        Dialog[] d = new Dialog[1];
        if (!waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
                && screenText(d[0].getWindow().getDecorView()).contains(text), 5000)) {
            throw new AssertionError("no dialog " + text);
        }
        d[0].findViewById(id("gallerel_dialog_confirm")).performClick();
        idle();
    }
}
