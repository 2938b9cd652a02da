/*
 * Opens the demo game through its GALLEREL.MAIN action and waits until the SDK holds its config,
 * then reaches SDK pages and services through Extend and GalleRel and checks what the person would
 * see. Pages arrive as started intents rather than running activities, so a test takes the next
 * started intent and launches it with the base class's start or next helpers, then finds views by
 * id name. Privacy, permission and IP callbacks append to results, which is compared in full so
 * order and count both count.
 */
package com.gallerel.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallerel.core.UXImpl;
import com.gallerel.demo.GameActivity;
import com.gallerel.notifier.PermissionNotifier;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRel;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.gallerel.ui.CommonWebActivity;
import com.gallerel.ui.PrivacyActivity;
import com.gallerel.ui.ProtocolActivity;
import com.gallerel.ui.UILoadingDialog;
import com.gallerel.ui.UIUtil;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Privacy and protocol pages, the loading dialog over them, permissions, the Extend getters. */
public class ExtendTest extends AppTestBase {
    /**
     * Copy-on-write because callbacks may arrive on a thread other than the one polling the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    @Before
    @Override
    public void bootApp() throws Exception {
        // Set before super.bootApp(), so the stub backend already has this setting when the app
        // first contacts it.
        BackendServer.setRefusalExits(false);
        super.bootApp();
    }

    /** The game as the splash opens it, once the SDK holds its config. */
    private GameActivity game() {
        // The game is stored in the base class's game field, which the helpers below pass to
        // Extend.
        game = (GameActivity) start(new Intent("GALLEREL.MAIN").setPackage(PACKAGE));
        // Waits for a non-empty config string, since privacyWithoutConfigOrNetworkIsNotAgreed
        // shows that privacy without config or network ends as not agreed.
        waitFor(() -> !TextUtils.isEmpty(UXImpl.getInstance().getSdkConfigStr()), 10000);
        return game;
    }

    private PrivacyActivity privacyPage() {
        // Each answer is appended as "agree true" or "agree false".
        Extend.getInstance().showPrivacy(game, agree -> results.add("agree " + agree));
        // showPrivacy only requests the page; the test takes that intent and starts the activity
        // itself.
        Intent request = waitNextStarted(5000);
        PrivacyActivity page = (PrivacyActivity) start(request);
        // The web view appears only after the page has started, so the lookup is retried for up to
        // a second.
        waitFor(() -> find(page, "gallerel_webview") != null, 1000);
        return page;
    }

    @Test
    public void privacyAgreedAndRefused() {
        game();
        PrivacyActivity page = privacyPage();
        assertTrue(shadowOf((WebView) find(page, "gallerel_webview")).getLastLoadedUrl().endsWith("/web/privacy"));
        // Agreeing reports true once and finishes the page.
        click(page, "gallerel_next");
        assertEquals(Arrays.asList("agree true"), results);
        assertTrue(page.isFinishing());

        PrivacyActivity again = privacyPage();
        // A second page opened the same way reports false on refusal, added after the first
        // answer.
        click(again, "gallerel_refused");
        assertEquals(Arrays.asList("agree true", "agree false"), results);
        assertTrue(again.isFinishing());
    }

    @Test
    public void privacyWithoutConfigOrNetworkIsNotAgreed() {
        game();
        // Clears the config so showPrivacy has to fetch it, and serverDown makes that fetch fail.
        UXImpl.getInstance().setSdkConfigStr("");
        serverDown(() -> {
            Extend.getInstance().showPrivacy(game, agree -> results.add("agree " + agree));
            waitFor(() -> !results.isEmpty(), 10000);
        });
        assertEquals(Arrays.asList("agree false"), results);
    }

    @Test
    public void protocolLinkAndCommonWebPage() {
        game();
        Extend.getInstance().showProtocolActivity(game);
        PrivacyActivity policy = next(PrivacyActivity.class, 5000);
        // showType 2 marks the page opened as the protocol link rather than the privacy prompt.
        assertEquals(2, policy.showType);
        waitFor(() -> find(policy, "gallerel_webview") != null, 1000);
        WebView web = (WebView) find(policy, "gallerel_webview");
        String terms = "http://localhost:18080/web/agreement?title=Terms";
        // The agreement link is intercepted rather than loaded in place, and should open a
        // ProtocolActivity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, terms));
        ProtocolActivity protocol = next(ProtocolActivity.class, 5000);
        // The page title comes from the link's title query parameter: title=Terms shows "Terms".
        assertEquals("Terms", ((TextView) find(protocol, "gallerel_title")).getText().toString());
        assertEquals(terms, shadowOf((WebView) find(protocol, "gallerel_webview")).getLastLoadedUrl());

        Extend.getInstance().showCommonWebActivity("http://localhost:18080/web/news", "News", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        CommonWebActivity page = next(CommonWebActivity.class, 5000);
        assertEquals("News", ((TextView) find(page, "gallerel_title")).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        assertEquals("http://localhost:18080/web/news", shadowOf((WebView) find(page, "gallerel_webview")).getLastLoadedUrl());
    }

    @Test
    public void loadingOfAClosedScreenLeavesTheNextOneShowing() throws Exception {
        game();
        Extend.getInstance().showCommonWebActivity("http://localhost:18080/web/news", "News", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        CommonWebActivity page = next(CommonWebActivity.class, 5000);
        // Shows the loading dialog over the web page with a 500 ms delay, then the page is closed
        // and destroyed before that delay can matter.
        UIUtil.showLoading(page, 500, "");
        idle();
        page.finish();
        // The last controller belongs to the web page, so the page runs through pause, stop and
        // destroy.
        controllers.get(controllers.size() - 1).pause().stop().destroy();
        idle();
        // A new loading dialog over the game; the sleep below outlasts the 500 ms of the closed
        // page's request.
        UIUtil.showLoading(game);
        idle();
        Thread.sleep(1000);
        idle();
        // The test expects the shared dialog instance to still be showing for the game after the
        // closed page's time has passed.
        assertTrue(UILoadingDialog.getInstance() != null && UILoadingDialog.getInstance().isShowing());
        // Removes the dialog so the shared instance does not remain showing after the test.
        UIUtil.removeLoading();
    }

    /**
     * Records each permission outcome as "granted|denied <code> [perms]" in results.
     */
    private final PermissionNotifier permissions = new PermissionNotifier() {
        public void onPermissionsGranted(int requestCode, String... perms) {
            results.add("granted " + requestCode + " " + Arrays.toString(perms));
        }

        public void onPermissionsDenied(int requestCode, String... perms) {
            results.add("denied " + requestCode + " " + Arrays.toString(perms));
        }
    };

    @Test
    public void permissionGranted() {
        game();
        String[] camera = {Manifest.permission.CAMERA};
        GalleRel.getInstance().requestPermission(game, camera, 7, permissions);
        assertArrayEquals(camera, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        // The permission is granted before the result arrives, so any later check finds it
        // granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        game.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("granted 7 [android.permission.CAMERA]"), results);
    }

    @Test
    public void refusedPermissionIsDeniedThenRemembered() {
        game();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        GalleRel.getInstance().requestPermission(game, location, 8, permissions);
        // A denial result is passed back with request code 8, as the system dialog would deliver
        // it.
        game.onRequestPermissionsResult(8, location, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("denied 8 [android.permission.ACCESS_FINE_LOCATION]"), results);
        // Asked again: refused at once, without the system dialog.
        GalleRel.getInstance().requestPermission(game, location, 9, permissions);
        assertEquals("denied 9 [android.permission.ACCESS_FINE_LOCATION]", results.get(1));
        // The last system request still has code 8, so the second call never reached the system
        // dialog.
        assertEquals(8, shadowOf(game).getLastRequestedPermission().requestCode);
    }

    @Test
    public void extendGetters() {
        game();
        Extend extend = Extend.getInstance();
        // These values are the ones the demo app is set up with; each getter should return them
        // once the config has loaded.
        assertEquals("ux10001demo", extend.getAppId());
        assertEquals("1000100001", extend.getBizCode());
        assertEquals("ux-demo-guid-0001", extend.getGuid());
        assertEquals("3000300001", extend.getCpPackageNo());
        assertEquals("20002000", extend.getUxChannelID());
        assertEquals("officialandriod", extend.getChannelName());
        assertEquals(1, extend.getChannelType());
        assertEquals("1.0.0.1", GalleRel.getInstance().getSdkVersion());
        assertEquals(app.getString(app.getApplicationInfo().labelRes), extend.getAppName());
        assertEquals(Build.MODEL, extend.getModel());
        assertEquals(Build.VERSION.SDK_INT, extend.getSystemVersionCode());
        assertFalse(extend.getUUID().isEmpty());
        // getIp answers asynchronously through UXNotifier, so the test waits for results to fill.
        extend.getIp(new UXNotifier() {
            public void onSuccess(String ip) { results.add("ip " + ip); }
            public void onFailed(String error) { results.add("ip failed " + error); }
        });
        waitFor(() -> !results.isEmpty(), 5000);
        // The stub backend runs on localhost, so the address it sees is the loopback one.
        assertEquals(Arrays.asList("ip 127.0.0.1"), results);
    }
}
