/*
 * Boots with the backend serving an announcement, then follows the launcher intent through splash,
 * game and announcement page. It checks that init is neither reported nor followed by the config
 * request while the announcement is open, and that both happen once the game passes the page's
 * result back through onActivityResult.
 */
package com.gallerel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.gallerel.core.UXImpl;
import com.gallerel.demo.GameActivity;
import com.gallerel.open.GalleRelApplication;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.test.AppTestBase;
import com.gallerel.ui.AnnouncementActivity;

import org.junit.Before;
import org.junit.Test;

/** App start and SDK init with an announcement that the game's onActivityResult closes. */
public class InitTest extends AppTestBase {

    @Before
    @Override
    public void bootApp() throws Exception {
        // Must be set before super.bootApp() so the announcement is served from the first start.
        BackendServer.setAnnouncement(true);
        super.bootApp();
    }

    @Test
    public void splashHandsOverAndInitWaitsForTheAnnouncement() {
        assertTrue(app instanceof GalleRelApplication);
        assertEquals(app, UXImpl.getInstance().getApplication());
        start(app.getPackageManager().getLaunchIntentForPackage(PACKAGE));
        // A rotation recreates the splash before it moves on; the game still opens once.
        Activity splash = controllers.get(controllers.size() - 1).recreate().get();
        Intent main = waitNextStarted(10000);
        assertEquals("GALLEREL.MAIN", main.getAction());
        assertTrue(splash.isFinishing());
        // Waiting three more seconds and finding no further intent shows the game was started only
        // once.
        assertNull("the splash's first instance opens nothing", waitNextStarted(3000));
        game = (GameActivity) start(main);

        Intent request = waitNextStarted(10000);
        assertEquals(AnnouncementActivity.class.getName(), request.getComponent().getClassName());
        Activity page = start(request);
        assertEquals("公告", ((TextView) find(page, "gallerel_title")).getText().toString());
        assertTrue(shadowOf((WebView) find(page, "gallerel_webview")).getLastLoadedUrl().endsWith("/web/announcement"));
        // A 500 ms pause gives any early init time to appear before the checks that it has not.
        waitFor(() -> false, 500);
        assertNull(findEvent("init"));
        // The config request must not be sent while the announcement is still open.
        assertFalse(BackendServer.LOG.contains("sdk.force.config"));

        click(page, "gallerel_next");
        assertTrue(page.isFinishing());
        // Passes the page's result to the game, whose onActivityResult is what lets init go on.
        deliverResult(game, page, request);
        assertNotNull(waitEvent("init success", 15000));
        assertTrue(BackendServer.LOG.contains("sdk.force.config"));
    }
}
