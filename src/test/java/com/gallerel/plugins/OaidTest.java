package com.gallerel.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallerel.open.Extend;
import com.gallerel.stub.backend.BackendServer;

import org.junit.Test;

/**
 * At init the oaid plugin loads the certificate shipped in assets, the device-id stand-in
 * answers, DataCache keeps the id, and later requests carry it as X-Device-ID.
 */
public class OaidTest extends PluginsTestBase {

    @Test
    public void oaidIsCachedAndSentAsTheDeviceId() {
        startGame();
        assertTrue(waitFor(() -> !Extend.getInstance().getOaid().isEmpty(), 5000));
        String oaid = Extend.getInstance().getOaid();
        call("getSliderGenerate", "device-id-check", 1);
        assertEquals(oaid, BackendServer.lastDeviceId);
        assertEquals(oaid, Extend.getInstance().callFunction("data", "getDeveiceId"));
    }
}
