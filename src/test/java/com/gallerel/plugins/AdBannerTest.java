package com.gallerel.plugins;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gallerel.open.Extend;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Extend.showBanner reaches each network's plugin and stand-in; load, show, click and close come back. */
public class AdBannerTest extends PluginsTestBase {

    @Test
    public void bannerOfEachNetworkLoadsShowsAndReportsClicks() throws Exception {
        startGame();
        loginNewAccount();
        for (String n : NETWORKS) {
            FrameLayout host = new FrameLayout(game);
            game.addContentView(host, new ViewGroup.LayoutParams(600, 100));
            Recorder r = new Recorder("banner-" + n);
            Extend.getInstance().showBanner(r.businessId, host, 600, 100, r);
            assertEquals(List.of("load " + n, "show " + n), await(r, 2));
            child(host, "AD").performClick();
            child(host, "×").performClick();
            idle();
            // Pangle's "×" is a dislike: the plugin takes the banner away without a close callback.
            List<String> expected = new ArrayList<>(List.of("load " + n, "show " + n, "click " + n));
            if (!n.equals("toutiaopartner")) expected.add("close " + n);
            assertEquals(expected, r.calls);
        }
    }
}
