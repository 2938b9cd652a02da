package com.gallerel.center;

import static org.junit.Assert.*;

import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.gallerel.channel.dxsdk.ui.LoadMoreListView;
import com.gallerel.channel.dxsdk.ui.MyImageView;
import com.gallerel.channel.dxsdk.ui.UserCenterFramentHead;
import com.gallerel.open.Extend;
import com.gallerel.stub.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;

/** Change avatar, bills paged, wallet coupons; each page reached from the user centre. */
public class AccountPagesTest extends CenterTestBase {

    @Test
    public void avatarBillsAndWallet() throws Exception {
        login();
        Extend.getInstance().showUserCenterView();
        idle();

        // Two bills, then the next page (cursor = the last bill's time) comes back empty.
        int before = BackendServer.LOG.size();
        tap(centre(), "gallerel_bill");
        assertTrue(waitFor(() -> count(shown(centre(), LoadMoreListView.class)) == 2, 5000));
        assertTrue(waitFor(() -> BackendServer.LOG.subList(before, BackendServer.LOG.size()).stream()
                .filter("sdk.bill.list"::equals).count() == 2, 5000));
        assertTrue(screenText(centre()).contains("月卡"));
        tap(centre(), "gallerel_back");

        // The wallet opens on the usable coupons, the second tab lists the expired ones.
        tap(centre(), "gallerel_radio_qb");
        assertTrue(waitFor(() -> count(shown(centre(), GridView.class)) == 2, 5000));
        assertTrue(screenText(centre()).contains("满10减2"));
        tap(centre(), "gallerel_btn_s2");
        assertTrue(waitFor(() -> count(shown(centre(), GridView.class)) == 2, 5000));

        // The avatar grid loads its images; picking one saves it and closes the page.
        tap(centre(), "gallerel_radio_wd");
        tap(centre(), "gallerel_head");
        GridView grid = (GridView) view(centre(), "gallerel_way_layout");
        assertTrue(waitFor(() -> count(grid) == 3, 5000));
        assertTrue("avatar image loads", waitFor(() -> grid.getChildCount() == 3
                && ((MyImageView) grid.getChildAt(1).findViewById(id("gallerel_icon"))).getDrawable() != null, 5000));
        grid.performItemClick(null, 1, 1);
        assertTrue(waitFor(() -> !(page() instanceof UserCenterFramentHead) && picture().endsWith("/avatar/2.png"), 5000));
    }

    private static int count(AdapterView<?> list) {
        if (list == null) return -1;
        int n = list.getAdapter().getCount();
        return list instanceof ListView ? n - ((ListView) list).getFooterViewsCount() : n;
    }

    private static String picture() {
        try {
            return new JSONObject((String) Extend.getInstance().callFunction("account", "getLoginUserStr")).optString("picture");
        } catch (Exception e) {
            return "";
        }
    }
}
