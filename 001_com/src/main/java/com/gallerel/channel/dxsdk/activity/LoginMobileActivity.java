/*
 * Phone-number and SMS-code login screen. initView builds the view and hides the "other ways"
 * entry when only one login type is configured or the screen is not the main one. It also wires an
 * SmsUtil to the phone field and send button for requesting codes. Tapping next runs login(),
 * which checks the agreement tick, the phone number and a six-character code in that order. Each
 * rejection is reported under node "1302"; when all checks pass, both values go to DxSdk.doLogin
 * with LoginWay.MOBILE. Activity results are forwarded to the SmsUtil, and its timer is stopped on
 * destroy.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.entify.LoginWay;
import com.gallerel.common.RequestCode;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.ui.CheckBoxPermission;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SmsUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import java.util.List;

public class LoginMobileActivity extends LoginBaseActivity{
    private EditText phoneEditText, gallerel_edit_sms;
    private TextView gallerel_sendsms;
    private SmsUtil smsMgr;

    /**
     * This declaration hides the one inherited from LoginBaseActivity, so initView assigns and
     * login() reads this field only.
     */
    private CheckBoxPermission gallerel_checkread_layout;

    @Override
    protected void initView() {
        setContentView(ResUtil.getLayout("gallerel_login_mobile"));
        // isCanBack comes from the "canback" extra and is passed to the title bar together with
        // isMain.
        isCanBack = getIntent().getBooleanExtra("canback", false);
        Extend.getInstance().callFunction("commom",
                "reportCollection4Succ", "1262");
        TitleLayoutView gallerel_title_layput = (TitleLayoutView) findViewById(ResUtil
                .getId("gallerel_title_layput"));
        gallerel_title_layput.setStatus(isCanBack,isMain,true, false,
                ResUtil.getString("gallerel_login_way_title_sms"));
        // 如果只有一种登录方式，不显示“其它方式登录”按钮
        TextView gallerel_other_way = (TextView) findViewById(ResUtil
                .getId("gallerel_other_way"));
        LinearLayout gallerel_box22 = (LinearLayout) findViewById(ResUtil
                .getId("gallerel_box22"));
        try {
            // The config result is cast unchecked; a failure is only logged and leaves the entry
            // as the layout defines it.
            List<Integer> loginTypes = (List<Integer>) Extend.getInstance()
                    .callFunction("sdkconfig", "getLoginTypes");
            if (loginTypes != null && loginTypes.size() == 1) {
                gallerel_other_way.setVisibility(View.GONE);
                // The cast requires gallerel_box22 to sit in a FrameLayout.
                FrameLayout.LayoutParams uuxsdk_box22layout = (FrameLayout.LayoutParams) gallerel_box22
                        .getLayoutParams();
                uuxsdk_box22layout.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                gallerel_box22.setLayoutParams(uuxsdk_box22layout);
            } else {
                gallerel_other_way.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            LogUtil.errorDB(TAG, t);
        }
        // Applied after the config check, so a non-main screen hides the entry even when several
        // login types are open.
        if (!isMain) {
            // "其它方式登录隐藏"
            gallerel_other_way.setVisibility(View.GONE);
            // "位于其它方式登录下同高度的位置隐藏"
            FrameLayout.LayoutParams uuxsdk_box22layout = (FrameLayout.LayoutParams) gallerel_box22
                    .getLayoutParams();
            uuxsdk_box22layout.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            gallerel_box22.setLayoutParams(uuxsdk_box22layout);
        }

		/*
		 * 协议与隐私文本说明框
		 */
        gallerel_checkread_layout = (CheckBoxPermission) findViewById(ResUtil
                .getId("gallerel_checkread_layout"));
        // login() calls isChecked on this view without a null check, so the layout must contain
        // it.
        gallerel_checkread_layout.setActivity(this);

        phoneEditText = (EditText) findViewById(ResUtil
                .getId("gallerel_edit_register_phone"));
        gallerel_edit_sms = (EditText) findViewById(ResUtil
                .getId("gallerel_edit_sms"));
        UxUtil.setEditTextLeftIcon(phoneEditText, "gallerel_flag_mobile_x", "gallerel_flag_mobile", "1340");
        UxUtil.setEditTextLeftIcon(gallerel_edit_sms, "gallerel_flag_sms_x", "gallerel_flag_sms", "1345");
        gallerel_sendsms = (TextView) findViewById(ResUtil
                .getId("gallerel_sendsms"));
        // The SmsUtil reads the number from phoneEditText and drives gallerel_sendsms with the
        // "gallerel_sms_send_again" string. Its notifier callbacks are empty, so this screen adds
        // nothing when a send succeeds or fails.
        smsMgr = new SmsUtil(LoginMobileActivity.this, phoneEditText,
                gallerel_sendsms, 2, "gallerel_sms_send_again", new Notifier() {

            @Override
            public void onSuccess(String checkCode) {
            }

            @Override
            public void onFailed(ErrorInfo info) {

            }


        }, true);
        smsMgr.setNodeId("1341");

    }

    // default not need save data
    @Override
    protected void saveBackData() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsMgr != null) {
            // Stops the SmsUtil timer so it does not outlive the screen.
            smsMgr.stopTimer();
        }
    }

    private void login() {
        String nodeId = "1302";
        // Checks run in order and stop at the first failure; each failure is reported under "1302"
        // and shown as a warning toast.
        if (!gallerel_checkread_layout.isChecked()) {
            Extend.getInstance().callFunction(
                    "commom",
                    "reportCollection4FailEx",
                    nodeId,
                    ResUtil.getString("gallerel_login_read_please"));
            ToastUtil.show(ResUtil.getString("gallerel_login_read_please"),
                    ToastUtil.TYPE_WARN);
            return;
        }

        // 判断手机号是否正确
        String phonenum = phoneEditText.getText().toString().trim();
        // isPhoneLegal returns an error message, which is empty when the number is acceptable.
        String phoneError = UxUtil.isPhoneLegal(phonenum);
        if (!TextUtils.isEmpty(phoneError)) {
            Extend.getInstance().callFunction("commom",
                    "reportCollection4FailEx", nodeId,
                    phoneError);
            ToastUtil.show(phoneError, ToastUtil.TYPE_WARN);
            return;
        }

        // The code is not trimmed, so spaces count toward its length. For example, "12345" fails
        // the six-character check and "123456" passes.
        String smsCode = gallerel_edit_sms.getText().toString();
        // 做非空判断
        if (smsCode.length() == 0) {
            Extend.getInstance().callFunction("commom",
                    "reportCollection4FailEx", nodeId,
                    ResUtil.getString("gallerel_mobile__sms_tips_empty"));
            ToastUtil.showRes("gallerel_mobile__sms_tips_empty",
                    ToastUtil.TYPE_WARN);
            return;
        }
        // 做验证码位数据检验
        if (smsCode.length() != 6) {
            Extend.getInstance().callFunction("commom",
                    "reportCollection4FailEx", nodeId,
                    ResUtil.getString("gallerel_mobile__sms_tips_format"));
            ToastUtil.showRes("gallerel_mobile__sms_tips_format",
                    ToastUtil.TYPE_WARN);
            return;
        }

        Bundle bundleData = new Bundle();
        bundleData.putString("mobile", phonenum);
        bundleData.putString("smsCode", smsCode);

        // Success is reported once validation passes, before the login result is known; the
        // notifier only logs success.
        Extend.getInstance().callFunction("commom", "reportCollection4Succ",
                nodeId);
        DxSdk.getInstance().doLogin(LoginWay.MOBILE, bundleData,
                new Notifier() {

                    @Override
                    public void onSuccess(String object) {
                        LogUtil.i(TAG, "主号登录成功");
                    }

                    @Override
                    public void onFailed(ErrorInfo info) {

                    }
                });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_next")) {
            login();
        }else if (id == ResUtil.getId("gallerel_other_way")) {
            Extend.getInstance().callFunction("commom",
                    "reportCollection4Succ", "1311");
            // 其它方式登录界面
            Intent loginother = new Intent(LoginMobileActivity.this,
                    LoginOtherWayActivity.class);
            loginother.putExtra("canback", true);
            // 3 marks SMS as the current way (per getNodeId's list), so the other-ways screen
            // leaves it out of its grid.
            loginother.putExtra("now_way",
                    3);
            startActivityForResult(loginother, RequestCode.LoginOtherway);
        } else if (id == ResUtil.getId("gallerel_back")) {
            doBack();
        } else if (id == ResUtil.getId("gallerel_kf")) {
            // 客服代码
            DxSdk.getInstance().showKFView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also forwarded to smsMgr, which initView creates.
        smsMgr.onActivityResult(requestCode, resultCode, data);
    }

}
