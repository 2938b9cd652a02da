/*
 * Grid of alternative login methods. initView reads the "canback" and "now_way" extras and builds
 * showlist from the configured login types, minus the current way. Quick login is listed only when
 * the network status check returns 0 and the config does not hide it; otherwise the reason is
 * reported under node "1271". Tapping a cell maps the item's id to the matching helper inherited
 * from LoginBaseActivity. An exception while building the grid is logged and leaves the grid as
 * far as setup got.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.entify.LoginWay;
import com.gallerel.channel.dxsdk.entify.LoginWayAdapter;
import com.gallerel.channel.dxsdk.ui.CheckBoxPermission;
import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginOtherWayActivity extends LoginBaseActivity {

    /**
     * Type of the screen that opened this one, from "now_way"; -1 when absent.
     */
    private int nowLoginWay;

    List<Integer> openWays = new ArrayList<Integer>();
    List<LoginWay> showlist = new ArrayList<LoginWay>();


    @Override
    protected void initView() {

        Intent come = getIntent();
        isCanBack = come.getBooleanExtra("canback", false);
        nowLoginWay = come.getIntExtra("now_way", -1);

        // The entry is reported only when the screen was opened without a back option.
        if (!isCanBack) {
            Extend.getInstance().callFunction("commom",
                    "reportCollection4Succ", "1264");
        }

        setContentView(ResUtil.getLayout("gallerel_login_otheway"));
        TitleLayoutView gallerel_title_layput = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
        gallerel_title_layput.setStatus(isCanBack,isMain,true, false,
                ResUtil.getString("gallerel_login_other_wayTitle"));

        gallerel_checkread_layout = (CheckBoxPermission) findViewById(ResUtil
                .getId("gallerel_checkread_layout"));
        gallerel_checkread_layout.setActivity(this);

        GridView gv = (GridView) findViewById(ResUtil.getId("gallerel_way_layout"));
        try {
            openWays = (List<Integer>) Extend.getInstance().callFunction(
                    "sdkconfig", "getLoginTypes");

            int quickStauts = DxSdk.getInstance().checkQuickLoginStauts();
            // Unboxing a null result throws; that, like any other error here, drops into the catch
            // below.
            boolean ishide = (boolean) Extend.getInstance().callFunction(
                    "data", "isHideQuickLogin");

            showlist = new ArrayList<LoginWay>();
            if (openWays != null) {
                for (int i = 0; i < openWays.size(); i++) {
                    // 当前所在的登录方式不展示
                    LoginWay way = LoginWay.getWay(openWays.get(i));
                    if (way != null && nowLoginWay != way.type) {
                        // Type 4 is quick login per getNodeId's list; it is added only when the
                        // status is 0 and the config does not hide it.
                        if (way.type == 4) {
                            if (quickStauts == 0 && !ishide) {
                                showlist.add(way);
                            } else {
                                String error = DxSdk.getInstance().QuickLoginHideMsg(quickStauts);
                                // 隐藏一键登录时
                                if (ishide) {
                                    // When the config hides quick login, the status message is
                                    // replaced by a fixed text before reporting.
                                    error = "网络不支持一键登录";
                                }
                                Extend.getInstance().callFunction("commom",
                                        "reportCollection4FailEx", "1271",
                                        error);
                            }
                        } else {
                            showlist.add(way);
                        }

                    }

                }
            }

            gv.setAdapter(new LoginWayAdapter(LoginOtherWayActivity.this,
                    showlist));
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long rowId) {

                    // The click is dispatched on the item's id string; an id matching none of the
                    // six branches does nothing.
                    LoginWay item = showlist.get(position);
                    String id = item.id;
                    LogUtil.i(TAG, "item.id:" + item.id);
                    if (id.equals("gallerel_loginway_wechat")) {
                        loginother(5);
                    } else if (id.equals("gallerel_loginway_qq")) {
                        loginother(6);
                    } else if (id.equals("gallerel_loginway_tourist")) {
                        loginother(1);
                    } else if (id.equals("gallerel_loginway_quick")) {
                        loginQuick();
                    } else if (id.equals("gallerel_loginway_sms")) {
                        loginMobile();
                    } else if (id.equals("gallerel_loginway_account")) {
                        loginAccount();
                    }
                }
            });

            // 数量不少于3时每行显示3个
            int screenNumColumns = showlist.size() / 3;
            LogUtil.i(TAG, "item.id222:" + screenNumColumns);
            if (screenNumColumns >= 1) {
                gv.setNumColumns(3);
            } else {
                gv.setNumColumns(showlist.size() % 3);
            }
            // A transparent selector removes the default highlight on tapped cells.
            Drawable dr = new ColorDrawable(Color.TRANSPARENT);
            gv.setSelector(dr);

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        LogUtil.i(TAG, "onClick:" + id);
        if (id == ResUtil.getId("gallerel_back")) {
            doBack();

        } else if (id == ResUtil.getId("gallerel_kf")) {
            // 客服代码
            DxSdk.getInstance().showKFView();
        }
    }

    @Override
    protected void saveBackData() {
        // do nothing
    }

}
