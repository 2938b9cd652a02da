/*
 * Tests support tickets through the web bridge. The customer-service page's link opens the form
 * page, and the tickets are then submitted, listed, read and closed. Each step calls a NativeObj
 * method the way the page would, then reads what the SDK sends back. Replies arrive either as
 * evaluated scripts or as javascript: URLs. The ScriptLog shadow keeps every evaluated script, so
 * a reply can still be found after later scripts replace the shadow's last one.
 */
package com.gallerel.center;

import static com.gallerel.center.WebPagesTest.js;
import static com.gallerel.center.WebPagesTest.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.gallerel.channel.dxsdk.ui.UserCenterFramenForm;
import com.gallerel.open.Extend;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Support tickets: the customer-service page's ticket link, then the ticket page's NativeObj calls. */
@Config(shadows = TicketsTest.ScriptLog.class)
public class TicketsTest extends CenterTestBase {

    @Test
    public void submitListAndReadTickets() throws Exception {
        login();
        Extend.getInstance().showUserCenterView();
        idle();
        tap(centre(), "gallerel_radio_gd");
        tap(centre(), "gallerel_service");
        WebView kf = web(page().getView());
        // The service page loads its URL asynchronously. String.valueOf turns a not-yet-set URL
        // into "null", so the contains check does not throw.
        assertTrue(waitFor(() -> String.valueOf(shadowOf(kf).getLastLoadedUrl()).contains("/web/kf?"), 5000));
        // Calling the WebViewClient directly stands in for the page following its ticket link.
        shadowOf(kf).getWebViewClient().shouldOverrideUrlLoading(kf, "http://localhost:18080/web/kf-form?module=2");
        idle();
        assertTrue(page() instanceof UserCenterFramenForm);
        WebView form = web(page().getView());
        assertEquals("http://localhost:18080/web/kf-form?module=2", shadowOf(form).getLastLoadedUrl());

        // Two tickets submitted as the page submits them; each is confirmed by a dialog and handed back.
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            js(form, "callNativeFuncSubmit", new JSONObject().put("question", "问题" + i).put("contact", "13700000000").toString());
            // Each submit waits for a confirmation dialog, and the success script runs only after
            // it is confirmed.
            confirmDialog(string("gallerel_work_order_submit_tiitle"));
            String done = shadowOf(form).getLastEvaluatedJavascript();
            assertTrue(done, done.startsWith("NativecallJsFuncSubmitSucc("));
            // The submit's quoted argument is parsed as JSON to get the ticket id.
            ids[i] = new JSONObject(sent(form)).getString("submissionId");
        }

        js(form, "callNativeGetListFunc", "{\"formType\":1,\"formVersion\":\"V1.0\"}");
        // Every logged script is searched, not just the last one, and the list must carry both
        // ids.
        assertTrue("the page gets both", waitFor(() -> ScriptLog.SCRIPTS.stream()
                .anyMatch(j -> j.startsWith("NativecallJsFunc(") && j.contains(ids[0]) && j.contains(ids[1])), 5000));

        js(form, "callNativeGetDetailFunc", "{\"submissionId\":\"" + ids[1] + "\",\"formType\":1,\"formVersion\":\"V1.0\"}");
        // Detail data comes back as a javascript: URL loaded into the page, not through
        // evaluateJavascript.
        assertTrue(waitFor(() -> String.valueOf(shadowOf(form).getLastLoadedUrl()).startsWith("javascript:NativecallJsFuncDetailData"), 5000));
        String url = shadowOf(form).getLastLoadedUrl();
        // The payload is the Base64 text between the first and last single quote of that URL,
        // decoded as UTF-8.
        String detail = new String(Base64.getDecoder().decode(url.substring(url.indexOf('\'') + 1, url.lastIndexOf('\''))), StandardCharsets.UTF_8);
        assertTrue(detail, detail.contains("问题1") && detail.contains(ids[1]));
        js(form, "callNativeGetDetailFunc", "{\"submissionId\":\"WO-none\"}");
        // An unknown id produces a toast with the backend's message and code, not a page reply.
        assertTrue("an unknown ticket is refused", toastShown("ticket does not exist [30090]"));

        // Closing from the page leaves the form fragment.
        js(form, "callNativeCloseListFunc");
        assertFalse(page() instanceof UserCenterFramenForm);
    }

    /** Keeps every script the SDK runs in a web page, as the page would receive them. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * The list is static, so it holds scripts from every earlier test run in the same JVM. A
         * CopyOnWriteArrayList can be streamed while entries are added.
         */
        static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded first and then passed to the normal shadow, which still
            // tracks the last evaluated script used above.
            SCRIPTS.add(script);
            super.evaluateJavascript(script, callback);
        }
    }
}
