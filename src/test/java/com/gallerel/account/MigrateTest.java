/*
 * Follows one sub-account through migration. A first account, on a channel forced to type 2, is
 * shown its inheritance code and logs in. The channel is then set back to type 1 and the backend
 * is switched to offer a takeover; a second account enters that code and must log into the same
 * sub-account id. The channel type is written into the ChannelMgr singleton by reflection. The
 * backend switches are changed before logout, since the config is fetched again at that point.
 */
package com.gallerel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gallerel.channel.dxsdk.activity.MigrateBActivity;
import com.gallerel.core.ChannelMgr;
import com.gallerel.demo.GameActivity;
import com.gallerel.stub.backend.BackendServer;
import com.gallerel.ui.MigrateAActivity;

import org.json.JSONObject;
import org.junit.Test;

/** A player on a channel of type 2 gets an inheritance code; another account takes the sub-account over with it. */
public class MigrateTest extends AccountTestBase {
    static {
        // the config is fetched when the app starts, before each test begins
        BackendServer.setMigrate(true, false);
    }

    static void channelType(int type) throws Exception {
        // mChannelType is private, so reflection makes it writable and sets it on the singleton
        // instance.
        java.lang.reflect.Field f = ChannelMgr.class.getDeclaredField("mChannelType");
        f.setAccessible(true);
        f.setInt(ChannelMgr.getInstance(), type);
    }

    static String subAccId(String loginEvent) throws Exception {
        // A login event is a label followed by JSON; parsing from the first brace drops the label,
        // as in "login success {...}".
        return new JSONObject(loginEvent.substring(loginEvent.indexOf('{'))).getString("subAccId");
    }

    @Test
    public void inheritanceCodeMovesSubAccount() throws Exception {
        startGame();
        channelType(2);
        realName(register(newAccount()), adultId());
        MigrateAActivity a = next(MigrateAActivity.class, 15000);
        TextView code = (TextView) find(a, "gallerel_inheritance_code");
        assertTrue(waitFor(() -> code.getText().length() > 0, 5000));
        assertNull(findEvent("login success"));
        click(a, "gallerel_close");
        String first = subAccId(waitEvent("login success", 5000));

        channelType(1);
        BackendServer.setMigrate(false, true);
        logout();
        assertNotNull(waitEvent("logout", 5000));
        GameActivity.events.clear();
        realName(register(newAccount()), adultId());
        MigrateBActivity b = next(MigrateBActivity.class, 15000);
        click(b, "gallerel_migrate_ok");
        assertTrue(lastToast().contains(string("gallerel_migrate_input_tips")));
        type(b, "gallerel_inheritance_code", code.getText().toString());
        click(b, "gallerel_migrate_ok");
        assertEquals(first, subAccId(waitEvent("login success", 10000)));
    }
}
