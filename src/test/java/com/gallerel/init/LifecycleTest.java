package com.gallerel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.gallerel.core.LogReportTask;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.open.Extend;
import com.gallerel.test.AppTestBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J05: the game's lifecycle reaches the plugins (a banner is let go on destroy) and the log upload task. */
public class LifecycleTest extends AppTestBase {

    @Test
    public void lifecycleReachesPluginsAndLogTask() {
        List<String> results = new CopyOnWriteArrayList<>();
        startGame();
        ActivityController<?> controller = controllers.get(controllers.size() - 1);
        assertTrue(LogReportTask.getInstance().timer != null);
        FrameLayout frame = new FrameLayout(game);
        game.addContentView(frame, new FrameLayout.LayoutParams(600, 100));
        Extend.getInstance().showBanner("adnetpartner-banner", frame, 600, 100, new BannerAdListener() {
            public void onAdShow(String id) { results.add("show"); }
            public void onAdClicked(String id) { }
            public void onAdClosed(String id) { }
            public void onLoadSuccess(String info) { results.add("loaded"); }
            public void onError(String error) { results.add("error " + error); }
        });
        assertTrue(results.toString(), waitFor(() -> results.contains("show"), 10000));
        FrameLayout banner = (FrameLayout) frame.getChildAt(0);
        assertTrue(banner.getChildCount() > 0);

        controller.pause().stop();
        assertNull(LogReportTask.getInstance().timer);
        controller.destroy();
        assertEquals(0, banner.getChildCount());
    }
}
