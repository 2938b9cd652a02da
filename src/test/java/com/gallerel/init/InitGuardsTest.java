package com.gallerel.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import com.gallerel.core.UXImpl;
import com.gallerel.open.GalleRelApplication;
import com.gallerel.test.AppTestBase;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** What stands before init: init's harmless mistake (an empty required setting) and the app start's process check. */
public class InitGuardsTest extends AppTestBase {

    /** The app as shipped, but with the manifest's UX_SDK_APPID emptied before the SDK reads it. */
    public static class EmptyAppIdApplication extends GalleRelApplication {
        @Override
        public void onCreate() {
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                    .applicationInfo.metaData.putString("UX_SDK_APPID", "");
            super.onCreate();
        }
    }

    /** The app started in a process that isn't its main one. */
    public static class OtherProcessApplication extends GalleRelApplication {
        @Override
        public void onCreate() {
            ShadowProcess.setPid(1);
            super.onCreate();
        }
    }

    @Test
    @Config(application = EmptyAppIdApplication.class)
    public void emptyAppIdFailsInit() {
        startGame();
        String failed = findEvent("init failed ");
        assertNotNull(failed);
        assertEquals("-1002", JsonParser.parseString(failed.substring(12)).getAsJsonObject().get("code").getAsString());
    }

    @Test
    @Config(application = OtherProcessApplication.class)
    public void otherProcessLeavesTheSdkAlone() {
        assertNotSame(app, UXImpl.getInstance().getApplication());
    }
}
