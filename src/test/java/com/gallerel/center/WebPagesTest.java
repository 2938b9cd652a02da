package com.gallerel.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallerel.channel.dxsdk.ui.UserCenterFramentHDDetails;
import com.gallerel.open.Extend;
import com.gallerel.ui.KFActivity;
import com.gallerel.ui.KFOnlineActivity;

import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.Test;

import java.lang.reflect.Method;

/** Activities and activation codes, FAQ, customer service: web pages and their NativeObj bridge. */
public class WebPagesTest extends CenterTestBase {

    @Test
    public void activitiesFaqAndCustomerService() throws Exception {
        login();
        Extend.getInstance().showUserCenterView();
        idle();

        // The news page asks for activities, then opens one and asks for its code.
        tap(centre(), "gallerel_radio_hd");
        WebView news = web(centre());
        assertTrue(shadowOf(news).getLastLoadedUrl().endsWith("/web/news"));
        js(news, "callNativeFunc", "1");
        assertTrue(waitFor(() -> sent(news).contains("A2"), 5000));
        String link = sent(news).replaceAll(".*\"url\":\"([^\"]*id=A1[^\"]*)\".*", "$1").replace("\\/", "/");
        shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, link);
        idle();
        assertTrue(page() instanceof UserCenterFramentHDDetails);
        assertTrue(screenText(centre()).contains("新手礼包"));
        WebView detail = web(page().getView());
        js(detail, "callNativeFunc", "1", "A9");
        assertTrue("an unknown activity gets an empty code", waitFor(() -> shadowOf(detail).getLastLoadedUrl().endsWith("'1','A9','')"), 5000));
        js(detail, "callNativeFunc", "1", "A1");
        assertTrue(waitFor(() -> shadowOf(detail).getLastLoadedUrl().matches("javascript:NativecallJsFunc\\('1','A1','[A-Z0-9]{10}'\\)"), 5000));
        tap(centre(), "gallerel_back");

        // The FAQ page gets the questions, and the detail call hands them on again.
        tap(centre(), "gallerel_radio_gd");
        tap(centre(), "gallerel_faq");
        WebView faq = web(page().getView());
        assertTrue(shadowOf(faq).getLastLoadedUrl().contains("/web/faq"));
        js(faq, "callNativeFunc");
        assertTrue(waitFor(() -> sent(faq).contains("如何实名认证"), 5000));
        assertTrue("an answer's quotes reach the page whole", sent(faq).contains("点'忘记密码'"));
        faq.evaluateJavascript("", null);
        js(faq, "callNativeDetailFunc");
        assertTrue(waitFor(() -> sent(faq).contains("点'忘记密码'"), 5000));
        tap(centre(), "gallerel_back");

        // The service page loads its home with its config, and its online link opens the chat screen.
        tap(centre(), "gallerel_service");
        WebView kf = web(page().getView());
        assertTrue(waitFor(() -> String.valueOf(shadowOf(kf).getLastLoadedUrl()).contains("/web/kf?type=2&isLand="), 5000));
        WebViewClient client = shadowOf(kf).getWebViewClient();
        client.onPageFinished(kf, shadowOf(kf).getLastLoadedUrl());
        assertTrue(waitFor(() -> shadowOf(kf).getLastLoadedUrl().startsWith("javascript:NativecallJsFuncRedPoint"), 5000));
        client.shouldOverrideUrlLoading(kf, "http://localhost:18080/web/kf-online?module=1");
        KFOnlineActivity online = next(KFOnlineActivity.class, 3000);
        assertTrue(shadowOf(web(decor(online))).getLastLoadedUrl().contains("kf-online"));
        Extend.getInstance().showKFView();
        next(KFActivity.class, 3000);
    }

    /** The text that the last script handed to the page, as the page reads its quoted argument. */
    static String sent(WebView web) {
        String script = String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
        try {
            return String.valueOf(new JSONTokener(script.substring(script.indexOf('(') + 1)).nextValue());
        } catch (JSONException e) {
            return script;
        }
    }

    /** Calls a bridge method as the page does: only methods marked for JavaScript are reachable. */
    static void js(WebView web, String name, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("NativeObj");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                assertNotNull(name + " is not callable from the page", m.getAnnotation(JavascriptInterface.class));
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
                idle();
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }
}
