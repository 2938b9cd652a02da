package com.gallerel.channel.dxsdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gallerel.channel.dxsdk.entify.LoginSwitchAdapter;

/**
 * Drop-down list of the saved accounts under the account box. The caller sizes and shows it; a
 * tap outside or the back key dismisses it.
 */
public class LoginSwitchPop extends PopupWindow {
    public ListView mListView;

    public LoginSwitchPop(Activity activity) {
        super(activity);
        mListView = new ListView(activity);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView.setBackgroundColor(Color.WHITE);
        mListView.setDivider(new ColorDrawable(0xFFE0E0E0));
        mListView.setDividerHeight(1);
        setContentView(mListView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setAdatper(LoginSwitchAdapter adapter) {
        mListView.setAdapter(adapter);
    }
}
