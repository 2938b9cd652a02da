package com.gallerel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallerel.open.Extend;

import org.junit.Test;

import java.util.List;

/**
 * Extend.showInteraction reaches each network's plugin and stand-in. Asked before login, the
 * networks that need a sub-account refuse with UN_LOGIN (-2004); GDT has no such check and serves it.
 */
public class AdInterstitialTest extends PluginsTestBase {

    @Test
    public void interstitialIsRefusedBeforeLoginThenPlaysOnEachNetwork() throws Exception {
        startGame();
        for (String n : NETWORKS) {
            Recorder r = new Recorder("inter-" + n);
            Extend.getInstance().showInteraction(r.businessId, 600, 400, r);
            String first = await(r, 1).get(0);
            if (n.equals("adnetpartner")) {
                assertEquals("load " + n, first);
            } else {
                assertTrue(first, first.startsWith("error {\"code\":\"-2004\""));
            }
        }
        loginNewAccount();
        for (String n : NETWORKS) {
            Recorder r = new Recorder("inter-" + n);
            Extend.getInstance().showInteraction(r.businessId, 600, 400, r);
            // GDT's plugin reports no play end for an interstitial.
            List<String> expected = n.equals("adnetpartner") ? List.of("load " + n, "start " + n, "close " + n)
                    : List.of("load " + n, "start " + n, "end " + n, "close " + n);
            assertEquals(expected, await(r, expected.size()));
        }
    }
}
