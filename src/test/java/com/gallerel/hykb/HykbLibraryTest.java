/*
 * Drives the bundled game-center library classes directly, as an outside SDK would call them, with
 * each test checking one piece against the Robolectric app that AppTestBase provides. Network
 * tests point an EnvConfig at the local stub backend and record listener outcomes into the shared
 * got list, which a test then compares in full as a string. UI tests look up views by resource
 * name at run time through id and text. Other tests build their own input, such as a zip written
 * as the app's APK or a SparseArray event, and compare what comes out.
 */
package com.gallerel.hykb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.lorradex.dislike.DislikeCallbackFunction;
import com.m3839.sdk.common.CommonMananger;
import com.m3839.sdk.common.env.EnvConfig;
import com.m3839.sdk.common.http.listener.OnHttpRequestListener;
import com.m3839.sdk.common.http.loader.HttpLoader;
import com.m3839.sdk.common.js.JsInterface;
import com.m3839.sdk.common.util.CrashFileUtils;
import com.m3839.sdk.common.util.PreferencesUtils;
import com.m3839.sdk.common.util.SharedDataUtil;
import com.m3839.sdk.common.util.ToastUtil;
import com.m3839.sdk.common.view.WebPlaceholderView;
import com.m3839.sdk.common.view.floatedit.HykbFloatInputWindow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ms.bz.bd.c.nativelib.LibExtractException;
import ms.bz.bd.c.nativelib.LogSink;
import ms.bz.bd.c.nativelib.NativeLibExtractor;

/** The HYKB library pieces, each called as the outside SDK calls it. */
public class HykbLibraryTest extends AppTestBase {
    /**
     * A host the test expects every request to fail against; used as the primary host so the
     * loader has to switch.
     */
    private static final String DEAD = "http://127.0.0.1:9";
    /**
     * Filled by the listener from recorder() and by several tests' callbacks; JUnit makes a new
     * instance per test, so each test starts with it empty.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * Runs before each test so every library call below finds the common manager bound to the test
     * app.
     */
    @Before
    public void initCommon() {
        CommonMananger.getInstance().init(app);
    }

    /**
     * Turns both outcomes into strings in got, "ok <body>" or "error <code>", so order and count
     * can be checked with a single toString comparison.
     */
    private OnHttpRequestListener recorder() {
        return new OnHttpRequestListener() {
            public void onResponseSuccess(String result) { got.add("ok " + result); }
            public void onResponseError(int code, String message) { got.add("error " + code); }
        };
    }

    @Test
    public void crashLogUploadFailsOverOnceToTheAlternateHost() throws Exception {
        // The primary host is DEAD and the alternate is the stub backend, so the upload can only
        // succeed after the loader switches hosts.
        CommonMananger.getInstance().setEnvConfig(new EnvConfig(DEAD, "http://localhost:18080/sdk"));
        CrashFileUtils.saveCrashInfoInFile(app, new IllegalStateException("hykb-crash-42"));
        CrashFileUtils.reportCrashLog(app);
        // The test treats an emptied saved crash path as the sign that the upload has finished.
        assertTrue(waitFor(() -> PreferencesUtils.getCrashFilePath(app).isEmpty(), 10000));
        assertTrue(BackendServer.REPORTS.stream().anyMatch(r -> r.contains("hykb-crash-42")));

        // both hosts down: one retry, then the error reaches the caller and the loader stays on the alternate
        HttpLoader loader = new HttpLoader(new EnvConfig(DEAD, "http://127.0.0.1:7"));
        loader.requestGet("/log/report", null, recorder());
        waitFor(() -> !got.isEmpty(), 10000);
        // Waits another 300 ms on a condition that never holds, so a second retry or a duplicate
        // callback has time to land before the exact list is checked.
        waitFor(() -> false, 300);
        // Exactly one entry with code -1 shows there was one retry and no success or repeated
        // error afterwards.
        assertEquals("[error -1]", got.toString());
        assertEquals("http://127.0.0.1:7", loader.getCurrentHost());
    }

    @Test
    public void jsBridgeAnswersOnTheMainThreadAndOpensOnlyWebPages() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> onMain = new ArrayList<>();
        JsInterface js = new JsInterface(page, new JsInterface.JsListener() {
            public void onLoginClose() { }
            public void onLoginCallback(String json, int code, String msg) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                got.add(json + code + msg);
            }
            public void onRealNameCallback(int code, String msg) { }
            public void onRealNameClose(int code, String msg) { }
        });
        // The bridge is called from a plain thread, as page script would call it; onMain records
        // whether the listener then ran on the main looper.
        Thread web = new Thread(() -> js.onLoginCallback("{\"uid\":1}", 0, "ok"));
        web.start();
        web.join();
        // join only waits for the calling thread; the listener is reached later, so the test still
        // waits for got to fill.
        assertTrue(waitFor(() -> !got.isEmpty(), 5000));
        assertEquals("[{\"uid\":1}0ok]", got.toString());
        assertEquals("[true]", onMain.toString());

        // Registers a handler for the https VIEW intent, so the two jumps below differ only in
        // their URL scheme.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://m.example.com/a")),
                new android.content.pm.ResolveInfo());
        // A javascript: URL is expected to start no activity at all.
        js.onJumpToWeb("javascript:alert(1)");
        assertNull(shadowOf(page).getNextStartedActivity());
        js.onJumpToWeb("https://m.example.com/a");
        assertEquals("https://m.example.com/a", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void toastAndViewsInflateTheirLayouts() {
        // The text carries HTML tags; the toast is expected to show only "saved" in the toast_txt
        // view of its inflated layout.
        ToastUtil.showToast(app, "<b>saved</b>");
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals("saved", text(toast.getView(), "toast_txt"));

        WebPlaceholderView placeholder = new WebPlaceholderView(app);
        placeholder.setTitle("offline");
        assertEquals("offline", text(placeholder, "title_txt"));

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        EditText target = new EditText(screen);
        HykbFloatInputWindow window = new HykbFloatInputWindow(screen);
        window.setTargetEdit(target);
        ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "ab-12 c"));
        window.getContentView().findViewById(id("btn_paste")).performClick();
        assertEquals("ab12c", target.getText().toString());
        ((EditText) window.getContentView().findViewById(id("edit_input"))).setText("  x1  ");
        assertEquals("x1", target.getText().toString());
    }

    @Test
    public void loginStateIsStoredAndReadPerUser() {
        SharedDataUtil.setUserState("42", "hykb", "tok-1");
        SharedDataUtil.setUserIdcardStatus(2);
        assertEquals("42|hykb|tok-1", SharedDataUtil.getUserId() + "|" + SharedDataUtil.getType() + "|" + SharedDataUtil.getToken());
        assertEquals(2, SharedDataUtil.getUserIdcardStatus());
        // Setting a new user with an empty token also resets the id card status from 2 to 0, so
        // stored state does not carry over between users.
        SharedDataUtil.setUserState("43", "hykb", "");
        assertEquals("", SharedDataUtil.getToken());
        assertEquals(0, SharedDataUtil.getUserIdcardStatus());
        // After the cache is cleared, the user id reads back as an empty string rather than the
        // last user's.
        SharedDataUtil.clearCache();
        assertEquals("", SharedDataUtil.getUserId());
    }

    @Test
    public void nativeLibraryIsCopiedOutOfTheApkForTheFirstAbiThatHasIt() throws Exception {
        File apk = new File(app.getCacheDir(), "base.apk");
        // Writes the same library under two ABIs, armeabi-v7a first, with contents naming the ABI,
        // so the copied file shows which entry was taken.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (String abi : new String[]{"armeabi-v7a", "arm64-v8a"}) {
                zip.putNextEntry(new ZipEntry("lib/" + abi + "/libmsaoaidsec.so"));
                zip.write(("ELF " + abi).getBytes());
            }
        }
        // Points the app's source directory at that zip so the extractor reads it as the installed
        // APK.
        app.getApplicationInfo().sourceDir = apk.getPath();
        File dest = new File(app.getFilesDir(), "libmsaoaidsec.so");
        LogSink log = new LogSink() { };
        // The preference order is x86_64, arm64-v8a, armeabi-v7a; x86_64 is absent, so arm64-v8a
        // wins even though armeabi-v7a comes first in the zip.
        new NativeLibExtractor().install(app, new String[]{"x86_64", "arm64-v8a", "armeabi-v7a"}, "libmsaoaidsec.so", dest, log);
        assertArrayEquals("ELF arm64-v8a".getBytes(), Files.readAllBytes(dest.toPath()));
        try {
            // With only x86_64 allowed there is no match; the thrown message is expected to name
            // both the requested ABI and the one the APK holds.
            new NativeLibExtractor().install(app, new String[]{"x86_64"}, "libmsaoaidsec.so", dest, log);
            fail();
        } catch (LibExtractException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("arm64-v8a") && e.getMessage().contains("x86_64"));
        }
    }

    @Test
    public void dislikeCodesReachTheirCallbacks() {
        DislikeCallbackFunction f = new DislikeCallbackFunction(new TTAdDislike.DislikeInteractionCallback() {
            public void onShow() { got.add("show"); }
            public void onSelected(int position, String value, boolean enforce) { got.add(position + value + enforce); }
            public void onCancel() { got.add("cancel"); }
        });
        // 244101, 244102 and 244103 should reach onShow, onSelected and onCancel in that order; 1
        // should reach none, which the final three-entry list checks.
        for (int code : new int[]{244101, 244102, 244103, 1}) {
            SparseArray<Object> event = new SparseArray<>();
            // Keys 0, 1 and 2 hold the position, value and enforce arguments, which onSelected
            // joins as "3boringtrue".
            event.put(-99999987, code);
            event.put(0, 3);
            event.put(1, "boring");
            event.put(2, true);
            // apply returns null for every code, including the one that matches no callback.
            assertNull(f.apply(event));
        }
        assertEquals("[show, 3boringtrue, cancel]", got.toString());
    }

    /**
     * Resolves a view id by its resource name in the app package; getIdentifier returns 0 for an
     * unknown name.
     */
    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", PACKAGE);
    }

    /**
     * Finds the TextView under root by id name and returns its text; a wrong name yields a null
     * view and fails the test.
     */
    private String text(android.view.View root, String idName) {
        return ((TextView) root.findViewById(id(idName))).getText().toString();
    }
}
