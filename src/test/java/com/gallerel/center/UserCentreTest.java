package com.gallerel.center;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;

import com.gallerel.channel.dxsdk.activity.DeviceDebugActivity;
import com.gallerel.open.Extend;
import com.gallerel.util.ResUtil;

import org.junit.Test;

/** The user-centre panel and its 4 tabs, the My page, device debug info. */
public class UserCentreTest extends CenterTestBase {

    @Test
    public void tabsMyPageAndDeviceDebug() throws Exception {
        login();
        FloatBallTest.dragRight();
        Extend.getInstance().showUserCenterView();
        assertTrue(waitFor(() -> screenText(centre()).contains("玩家" + uid), 5000));
        String my = screenText(centre());
        assertTrue(my, my.contains("UID: " + uid) && my.contains(string("gallerel_bind_idcard_over")) && my.contains(string("gallerel_bind_none")));
        String[][] tabs = {{"gallerel_radio_gd", "UserCenterFramentMore"}, {"gallerel_radio_qb", "UserCenterFramentQB"},
                {"gallerel_radio_hd", "UserCenterFramentHD"}, {"gallerel_radio_wd", "UserCenterFramentMy"}};
        for (String[] t : tabs) {
            tap(centre(), t[0]);
            assertEquals(t[1], page().getClass().getSimpleName());
        }
        // Ten taps on the More page's title, with the ball on the right, open the device debug page.
        tap(centre(), "gallerel_radio_gd");
        for (int i = 0; i < 10; i++) tap(centre(), "gallerel_logo");
        DeviceDebugActivity debug = next(DeviceDebugActivity.class, 3000);
        String text = screenText(decor(debug));
        assertTrue(text, text.contains("渠道标识:  officialandriod"));
        click(debug, "gallerel_copy");
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains("BizCode ： 1000100001"));
        // A tap on the dim edge closes the panel and brings the ball back.
        centre().findViewById(ResUtil.getId("gallerel_center_right")).performClick();
        idle();
        assertNull(centre());
        assertNotNull(FloatBallTest.ball());
    }
}
