package com.gallerel;

import android.app.Activity;
import android.content.Intent;

import com.gallerel.open.GalleRel;
import com.gallerel.test.AppTestBase;
import com.gallerel.ui.GalleRelSplashActivity;

import org.junit.Test;

/**
 * The start (README): the app from its manifest, the splash, the example game, the SDK's init and
 * the login (the official login screen; with -Phykb, HykbChannel's sign-in), printing what each
 * screen shows and each callback's result.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        System.out.println("[start] application " + app.getClass().getName());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        Activity splash = start(launcher);
        System.out.println("[start] screen " + splash.getClass().getSimpleName() + " (splash image shown: "
                + (((GalleRelSplashActivity) splash).imageResId != 0) + ")");
        Activity game = start(waitNextStarted(10000));
        System.out.println("[start] screen " + game.getClass().getSimpleName() + " " + screenText(game.getWindow().getDecorView()));
        waitEvent("init", 15000);
        System.out.println("[start] channel " + com.gallerel.core.ChannelMgr.getInstance().getChanne().getClass().getSimpleName());
        GalleRel.getInstance().login();
        Intent next = waitNextStarted(10000);
        if (next == null) {
            System.out.println("[start] no login screen opened: the channel signed in by itself");
            return;
        }
        Activity login = start(next);
        System.out.println("[start] screen " + login.getClass().getSimpleName() + " " + screenText(login.getWindow().getDecorView()));
    }
}
