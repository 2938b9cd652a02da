package com.gallerel.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gallerel.channel.dxsdk.activity.MigrateCActivity;
import com.gallerel.channel.dxsdk.activity.NickNameActivity;
import com.gallerel.demo.GameActivity;
import com.gallerel.stub.backend.BackendServer;

import org.junit.Test;

/** An account that has sub-accounts is asked about migration until the player picks "no more prompts". */
public class MigratePromptTest extends AccountTestBase {
    static {
        // the config is fetched when the app starts, before each test begins
        BackendServer.setLaunchType(3);
    }

    void relogin() {
        logout();
        assertNotNull(waitEvent("logout", 5000));
        GameActivity.events.clear();
        loginAgain();
    }

    @Test
    public void noMorePromptsIsKept() {
        startGame();
        newPlayer();
        // the logout fetches the config again, now with the inheritance-code switch on
        BackendServer.setMigrate(false, true);
        relogin();
        MigrateCActivity prompt = next(MigrateCActivity.class, 15000);
        assertNull(findEvent("login success"));
        click(prompt, "gallerel_no_more_prompts");
        click(next(NickNameActivity.class, 10000), "gallerel_next");
        assertNotNull(waitEvent("login success", 10000));

        relogin();
        Intent shown = waitNextStarted(15000);
        assertFalse(shown.getComponent().getClassName().endsWith("MigrateCActivity"));
        click(start(shown), "gallerel_next");
        assertNotNull(waitEvent("login success", 10000));
    }
}
