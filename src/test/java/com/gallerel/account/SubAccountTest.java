/*
 * Exercises the sub-account picker that launch type 4 shows at each login. On the first login,
 * with no sub-account yet, the player lands on the create screen. A second login adds Beta. A
 * third lists both, renames the Alpha row to Gamma, deletes until Beta is gone, and logs in as
 * Gamma. relogin, rows and create are the shared steps, and each login is checked through the
 * sub-account name in its event.
 */
package com.gallerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gallerel.channel.dxsdk.activity.NickNameActivity;
import com.gallerel.channel.dxsdk.activity.NickNameCreateActivity;
import com.gallerel.channel.dxsdk.activity.NickNameUpdateActivity;
import com.gallerel.demo.GameActivity;
import com.gallerel.stub.backend.BackendServer;

import org.junit.Test;

/** On launch type 4: the sub-account picker at every login; create, rename, delete and choose. */
public class SubAccountTest extends AccountTestBase {
    static {
        // the config is fetched when the app starts, before each test begins
        BackendServer.setLaunchType(4);
    }

    /** Logs out, logs in again and returns the picker the login ends on. */
    NickNameActivity relogin() {
        logout();
        assertNotNull(waitEvent("logout", 5000));
        GameActivity.events.clear();
        loginAgain();
        return next(NickNameActivity.class, 15000);
    }

    static ListView rows(NickNameActivity picker) {
        ListView list = (ListView) find(picker, "gallerel_name_list");
        // Under Robolectric the ListView has no child rows until its items are populated, so
        // getChildAt would return null without this step.
        shadowOf(list).populateItems();
        return list;
    }

    void create(String name) {
        NickNameCreateActivity create = next(NickNameCreateActivity.class, 5000);
        type(create, "gallerel_edit_name", name);
        click(create, "gallerel_next");
        // The new name must appear in the login event's JSON, showing that the login used the
        // sub-account just created.
        assertTrue(waitEvent("login success", 10000).contains("\"subAccName\":\"" + name + "\""));
    }

    @Test
    public void createRenameDeleteAndChoose() {
        startGame();
        realName(register(newAccount()), adultId());
        // no sub-account yet: the create screen opens over the picker; an empty name is refused
        next(NickNameActivity.class, 15000);
        NickNameCreateActivity first = next(NickNameCreateActivity.class, 5000);
        click(first, "gallerel_next");
        assertTrue(lastToast().contains(string("gallerel_tip_update_account_empty")));
        type(first, "gallerel_edit_name", "Alpha");
        click(first, "gallerel_next");
        assertTrue(waitEvent("login success", 10000).contains("\"subAccName\":\"Alpha\""));

        click(relogin(), "gallerel_new_nick");
        create("Beta");

        NickNameActivity picker = relogin();
        // The regex drops every bracketed piece of screen text that holds no Latin letter, so only
        // the names remain, here in the order Beta, Alpha.
        assertEquals("[Beta][Alpha]", screenText(rows(picker)).replaceAll("\\[[^A-Za-z\\]]*\\]", ""));
        int mark = BackendServer.LOG.size();
        // Row 1 is Alpha; its modify button opens the rename screen.
        rows(picker).getChildAt(1).findViewById(id("gallerel_account_modify")).performClick();
        Intent renameIntent = waitNextStarted(5000);
        NickNameUpdateActivity rename = (NickNameUpdateActivity) start(renameIntent);
        type(rename, "gallerel_edit_name", "Gamma");
        click(rename, "gallerel_next");
        assertTrue(waitFor(rename::isFinishing, 5000));
        // The rename screen was started by hand, so its result has to be handed back to the picker
        // here.
        deliverResult(picker, rename, renameIntent);
        click(picker, "gallerel_deleate");
        clickInDialog(dialogWith(string("gallerel_deleat_nick_tip")), "gallerel_dialog_confirm");
        assertTrue(waitFor(() -> screenText(rows(picker)).contains("Gamma") && !screenText(rows(picker)).contains("Beta"), 5000));
        click(picker, "gallerel_next");
        assertTrue(waitEvent("login success", 10000).contains("\"subAccName\":\"Gamma\""));
        // Each change sent exactly one request after the mark.
        assertEquals(1, received("sdk.subaccount.modify", mark));
        assertEquals(1, received("sdk.subaccount.remove", mark));
    }
}
