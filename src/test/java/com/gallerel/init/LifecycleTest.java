/*
 * Starts the game, shows a banner in a frame added to it, then steps the game's activity
 * controller through pause, stop and destroy to check that the log upload timer and the banner
 * react. Last it swaps the channel held by ChannelMgr for a recording subclass and sends a new
 * intent to the first controller, the splash.
 */
package com.gallerel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.gallerel.channel.DxChannel;
import com.gallerel.core.ChannelMgr;
import com.gallerel.core.LogReportTask;
import com.gallerel.notifier.BannerAdListener;
import com.gallerel.open.Extend;
import com.gallerel.test.AppTestBase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The lifecycle reaches the plugins (a banner is let go on destroy) and the log upload task; the splash's new intent reaches the channel. */
public class LifecycleTest extends AppTestBase {

    @Test
    public void lifecycleReachesPluginsAndLogTask() {
        List<String> results = new CopyOnWriteArrayList<>();
        startGame();
        ActivityController<?> controller = controllers.get(controllers.size() - 1);
        // The log upload task's timer is running once the game has started.
        assertTrue(LogReportTask.getInstance().timer != null);
        FrameLayout frame = new FrameLayout(game);
        // The frame gets the same 600 by 100 size that the banner is requested with.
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

        // Pausing and stopping the game clears the upload timer.
        controller.pause().stop();
        assertNull(LogReportTask.getInstance().timer);
        controller.destroy();
        // Destroying the game empties the banner's view, releasing the ad.
        assertEquals(0, banner.getChildCount());

        // A new intent to the splash (a second tap on the launcher) is what the channel gets.
        List<Intent> intents = new CopyOnWriteArrayList<>();
        // Replaces the private mChannel field with a subclass that only records intents, keeping
        // the same channel name.
        ReflectionHelpers.setField(ChannelMgr.getInstance(), "mChannel", new DxChannel(ChannelMgr.getInstance().getChannelName()) {
            @Override
            public void onNewIntent(Activity activity, Intent intent) { intents.add(intent); }
        });
        // The first controller is the splash, so this new intent stands for a second tap on the
        // launcher.
        controllers.get(0).newIntent(new Intent(Intent.ACTION_MAIN).putExtra("from", "second-tap"));
        assertEquals("second-tap", intents.get(0).getStringExtra("from"));
    }
}
