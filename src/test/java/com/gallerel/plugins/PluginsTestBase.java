/*
 * Shared helpers for the plugin tests. loginNewAccount registers an account straight through the
 * "commom" functions: slider challenge, slider verification, then registration. It then signs that
 * account in through the login and real-name screens. call wraps each such function with a
 * Notifier and waits on the main looper for its answer. Recorder collects ad callbacks as "name
 * component" strings, and await waits for a count of them.
 */
package com.gallerel.plugins;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.notifier.InterstitialAdListener;
import com.gallerel.notifier.RewardAdListener;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRel;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Logs a fresh account in through the account+password screen; records the ad listeners' callbacks. */
public abstract class PluginsTestBase extends AppTestBase {
    /**
     * The component names the ad tests loop over and expect in each recorded call.
     */
    protected static final String[] NETWORKS = {"toutiaopartner", "adnetpartner", "tobidpartner"};

    /** Records each callback as "name component", checking the ad info names the placement asked for. */
    protected static class Recorder implements BannerAdListener, RewardAdListener, InterstitialAdListener {
        final String businessId;
        final List<String> calls = new ArrayList<>();

        Recorder(String businessId) {
            this.businessId = businessId;
        }

        /**
         * The ad info must be JSON whose placementId is the component, a dash and the businessId.
         * For example, component tobidpartner with businessId video-tobidpartner needs
         * tobidpartner-video-tobidpartner.
         */
        private void add(String name, String adInfo) {
            try {
                JSONObject o = new JSONObject(adInfo);
                assertEquals(businessId, o.getString("businessId"));
                assertEquals(o.getString("component") + "-" + businessId, o.getString("placementId"));
                calls.add(name + " " + o.getString("component"));
            } catch (org.json.JSONException e) {
                // Unparseable ad info fails the test, with the raw text as the message.
                throw new AssertionError(adInfo, e);
            }
        }

        public void onLoadSuccess(String postId) { add("load", postId); }
        /**
         * Errors carry a message rather than ad info, so they are recorded without parsing.
         */
        public void onError(String msg) { calls.add("error " + msg); }
        public void onAdShow(String postId) { add("show", postId); }
        public void onAdClicked(String postId) { add("click", postId); }
        public void onAdClosed(String postId) { add("close", postId); }
        public void onPlayStart(String postId) { add("start", postId); }
        public void onPlayEnd(String postId) { add("end", postId); }
        public void onClicked(String postId) { add("click", postId); }
        /**
         * The reward result is parsed as ad info too, so it must carry businessId, component and
         * placementId.
         */
        public void onRewarded(String result) { add("reward", result); }
        public void onClosed(String postId) { add("close", postId); }
    }

    protected static List<String> await(Recorder r, int count) {
        // Returns the live list even after a timeout, so callers may get fewer calls than they
        // asked for.
        waitFor(() -> r.calls.size() >= count, 10000);
        return r.calls;
    }

    protected static View child(View v, String text) {
        // Depth-first search for the first TextView whose text equals text exactly, or null when
        // there is none.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = child(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Registers a new account (slider ticket, then the register call), signs it in on the login screen and names it real. */
    protected String loginNewAccount() throws Exception {
        String account = "pl" + (System.nanoTime() % 100000000L);
        String pwd = "abc12345";
        JSONObject slider = new JSONObject(call("getSliderGenerate", account, 1));
        // The track ends at the backend's last gap fraction times a 300-pixel width. For example,
        // a gap of 0.4 puts x at 120, which lets verification hand back a ticket.
        JSONObject track = new JSONObject().put("backgroundImageWidth", 300)
                .put("tracks", new org.json.JSONArray().put(new JSONObject().put("x", BackendServer.lastSliderGap() * 300).put("y", 0).put("t", 500)));
        String ticket = new JSONObject(call("verifySliderGenerate", slider.getString("id"), account, 1, track)).getString("ticket");
        call("regiestAccount", account, pwd, ticket);
        GalleRel.getInstance().login();
        Activity login = start(waitNextStarted(10000));
        type(login, "gallerel_edit_account", account);
        type(login, "gallerel_edit_password", pwd);
        ((android.widget.CheckBox) find(login, "gallerel_checkread")).setChecked(true);
        click(login, "gallerel_next");
        // The account was registered without an ID number, so its first login opens the real-name
        // screen next.
        Activity realName = start(waitNextStarted(10000));
        type(realName, "gallerel_edit_name", "张三");
        type(realName, "gallerel_edit_code", "110101199001011237");
        click(realName, "gallerel_next");
        if (waitEvent("login success", 10000) == null) throw new AssertionError("not logged in: " + com.gallerel.demo.GameActivity.events);
        return account;
    }

    /** Calls a "commom" function whose last argument is a Notifier and waits for its answer. */
    protected static String call(String fn, Object... args) {
        String[] out = new String[2];
        // Copies args with one extra slot, so the Notifier becomes the last argument.
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = new Notifier() {
            // A null result becomes an empty string, so the wait below can still tell that success
            // arrived.
            public void onSuccess(String result) { out[0] = result == null ? "" : result; }
            public void onFailed(ErrorInfo errorInfo) { out[1] = String.valueOf(errorInfo); }
        };
        Extend.getInstance().callFunction("commom", fn, all);
        waitFor(() -> out[0] != null || out[1] != null, 10000);
        // Both a failure and a 10-second timeout throw; the message shows the error info, or null
        // on timeout.
        if (out[0] == null) throw new AssertionError(fn + " failed: " + out[1]);
        return out[0];
    }
}
