/*
 * Shows the user's UID and the masked bound phone number, both taken from intent extras. The
 * update button opens UpdateMobileActivity and passes it the unmasked number. It sets
 * isEnableHideOther, so resuming this screen hides other registered SDK screens. When
 * MSG_UPDATE_BIND_MOBILE arrives, it reloads the number from the logged-in user's JSON. When the
 * close message arrives, it goes back.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallerel.common.MsgController;
import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SmsUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

/**
 * 显示已绑定的手机号，可进入修改手机号界面
 * 
 */
public class BindMobileFinishActivity extends BaseActivity {
    private final int mSendType = 6;
    private String mobile;  // 原手机号，界面上显示的是打码后的号码
    TextView gallerel_mobile;
    private SmsUtil smsMgr;

    @Override
    protected void initView() {
        // Set inside initView, which runs during onCreate, so it is already true when the first
        // onResume checks it.
        isEnableHideOther=true;
        setContentView(ResUtil.getLayout("gallerel_bind_mobile_layout_1"));
        TitleLayoutView titleLayout = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
        titleLayout.setStatus(false, false, false,
                true, ResUtil.getString("gallerel_bind_mobile"));

        TextView uid = (TextView) findViewById(ResUtil.getId("gallerel_realname_uid"));
        gallerel_mobile = (TextView) findViewById(ResUtil.getId("gallerel_mobile"));
        TextView update = (TextView) findViewById(ResUtil.getId("gallerel_update_mobile"));

        // Falls back to -1 when the extra is absent, so the screen then shows "UID： -1".
        long uidValue = getIntent().getLongExtra("uid", -1);
        uid.setText("UID： " + uidValue);
        mobile = getIntent().getStringExtra("mobile");
        // Only the text on screen is masked; the field keeps the raw number for passing on.
        gallerel_mobile.setText(UxUtil.maskPhoneNumber(mobile));
    }

    @Override
    protected void saveBackData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsMgr != null) {
            smsMgr.stopTimer();
            smsMgr = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "resultCode: " + resultCode);
        if (smsMgr != null) {
            smsMgr.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResUtil.getId("gallerel_close")) {
            MsgController.sendMsg(MsgController.MSG_UPDATE_BIND_MOBILE_CLOSED);
        } else if (id == ResUtil.getId("gallerel_update_mobile")) {
            Intent next = new Intent(this, UpdateMobileActivity.class);
            // Forwards the unmasked number, not the displayed text.
            next.putExtra("mobile", mobile);
            startActivity(next);
        }
    }

    @Override
    public void doMsg(int type, Object object) {
        if (type == MsgController.MSG_UPDATE_BIND_MOBILE) {
            try {
                String user = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
                if (!TextUtils.isEmpty(user) && gallerel_mobile != null) {
                    JSONObject json = new JSONObject(user);
                    // optString returns "" when mobileNumber is absent, and that empty value then
                    // replaces mobile and the displayed text.
                    String newMobile = json.optString("mobileNumber");
                    mobile = newMobile;
                    gallerel_mobile.setText(UxUtil.maskPhoneNumber(newMobile));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
        // A separate check rather than an else branch, so each message type is tested on its own.
        if (type == MsgController.MSG_UPDATE_BIND_MOBILE_CLOSED) {
            doBack();
        }
    }
}
