/*
 * Starts the game and logs a new account in. Then, for each network, it asks Extend.showVideo for
 * a rewarded video through a fresh Recorder and checks that video's callbacks.
 */
package com.gallerel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallerel.open.Extend;

import org.junit.Test;

import java.util.List;

/** Extend.showVideo reaches each network's plugin and stand-in; the video plays, rewards and closes. */
public class AdVideoTest extends PluginsTestBase {

    @Test
    public void rewardVideoOfEachNetworkPlaysAndRewards() throws Exception {
        startGame();
        loginNewAccount();
        for (String n : NETWORKS) {
            Recorder r = new Recorder("video-" + n);
            Extend.getInstance().showVideo(r.businessId, "gems", 10, r);
            // Waits for five calls: load, start, end, reward and close. Only the first and last
            // positions are fixed, so start, end and reward may come in any order.
            List<String> calls = await(r, 5);
            assertEquals("load " + n, calls.get(0));
            assertTrue(calls.toString(), calls.containsAll(List.of("start " + n, "end " + n, "reward " + n)));
            assertEquals("close " + n, calls.get(calls.size() - 1));
        }
    }
}
