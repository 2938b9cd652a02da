/*
 * Collects a password, checks it locally, then runs a two-step remote check and reports the
 * outcome through MsgController. The launching Intent supplies the values for the whole flow.
 * token is shown masked on screen and sent with both remote calls, while apiName and deviceId go
 * only to the second. The first call trades the password for a ticket, and the second sends that
 * ticket with the other values. Only the second call's success finishes the page with a true
 * result; handleBack, also used by the close button, finishes it with false.
 */
package com.gallerel.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallerel.common.MsgController;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

/**
 * 密码校验页面
 */
public class VerificationPwdActivity extends UxBaseActivity implements View.OnClickListener {
    public String apiName = "";
    public String deviceId = "";
    public String token = "";
    public EditText passwordEdit;
    public ImageView statusIcon;
    public boolean passwordVisible;
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null for a missing extra, replacing the empty defaults;
        // desensitizAccount and the TextUtils.isEmpty check in sendCode both accept null.
        token = getIntent().getStringExtra("Token");
        deviceId = getIntent().getStringExtra("DeviceId");
        apiName = getIntent().getStringExtra("ApiName");
        // The layout must be set before the findViewById calls below, or those lookups return
        // null.
        setContentView(ResUtil.getLayout("gallerel_verification_pwd"));

        //titile栏
        TitleLayoutView titleView = findViewById(ResUtil.getId("gallerel_title_layput"));
        titleView.setStatus(false, false, false, true, ResUtil.getString("gallerel_verifition_title"));
        TextView accountTv = findViewById(ResUtil.getId("gallerel_account"));
        accountTv.setText(desensitizAccount(token));
        statusIcon = findViewById(ResUtil.getId("gallerel_bt_password_status"));
        passwordEdit = findViewById(ResUtil.getId("gallerel_edit_password"));
        UxUtil.setEditTextLeftIcon(passwordEdit, "gallerel_flag_pwd_x", "gallerel_flag_pwd");
        // Starts masked: passing true applies the password transformation.
        setPasswordVisible(true);
    }

    @Override
    public final void handleBack() {
        // Cancelling counts as a failed verification, so listeners of MSG_VERIFYCATION_RESULT get
        // false.
        finish();
        MsgController.sendMsg(MsgController.MSG_VERIFYCATION_RESULT, false);
    }

    /**
     * 密码可见切换
     *
     * @param visible 是否可见
     */
    public final void setPasswordVisible(boolean visible) {
        passwordVisible = visible;
        if (passwordVisible) {
            statusIcon.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.getText().length());
        } else {
            statusIcon.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.getText().length());
        }
    }


    /**
     * 点击监听
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_next")) { //验证按钮
            // Emptiness and then format are checked before any request; each failure shows a
            // warning toast and stops.
            String password = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showRes("gallerel_msg_password_empty", ToastUtil.TYPE_WARN);
                return;
            }
            if (!UxUtil.checkPassword(password)) {
                ToastUtil.showRes("gallerel_msg_password_format", ToastUtil.TYPE_WARN);
                return;
            }
            try {
                sendCode(password);
            } catch (Throwable t) {
                LogUtil.errorDB(TAG, t);
            }
        } else if (id == ResUtil.getId("gallerel_bt_password_status")) { //看看密码
            setPasswordVisible(!passwordVisible);
        } else if (id == ResUtil.getId("gallerel_close")) { //关闭
            handleBack();
        }
    }


    /**
     * 密码授权
     */
    private void sendCode(String password) {
        // Nothing is sent while the doverPwd send gate is closed or when no apiName was passed;
        // the gate time is set before the call and cleared in both callbacks so a retry is
        // possible after any result.
        if (!UxUtil.checkSendModelEnabled("doverPwd") || TextUtils.isEmpty(apiName)) {
            return;
        }
        UIUtil.showLoading();
        UxUtil.setSendModelTime("doverPwd");
        // Step one trades token and password for a ticket; its loading indicator is removed before
        // step two shows its own.
        Extend.getInstance().callFunction("commom", "getAuthIssueTicketPwd", token, 8, password, new Notifier() {
            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UIUtil.removeLoading();
                UxUtil.clearSendModelTime("doverPwd");
                Extend.getInstance().callFunction("commom", "ShowTokenInvalid", VerificationPwdActivity.this, errorInfo,true);
            }

            @Override
            public void onSuccess(String s) {
                UIUtil.removeLoading();
                UxUtil.clearSendModelTime("doverPwd");
                try {
                    JSONObject jo = new JSONObject(s);
                    // optString gives an empty string for an absent key, so step two still runs
                    // with an empty ticket; a JSON parse error stops here, with loading already
                    // removed.
                    String ticket = jo.optString("ticket");
                    String princpal = jo.optString("princpal");
                    sendCode(apiName,token,deviceId,ticket);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }
    /**
     * Step two: the token travels as the phone argument; on failure the error is shown and the
     * page stays open for another try.
     */
    private void sendCode(String apiName, String phone,String deviceId,String ticket) {
        UIUtil.showLoading();
        Extend.getInstance().callFunction("commom","requestSecureVerifyChallenge",phone, apiName,ticket,deviceId, new Notifier() {
            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UIUtil.removeLoading();
                Extend.getInstance().callFunction("commom", "ShowTokenInvalid", VerificationPwdActivity.this, errorInfo,true);
            }

            @Override
            public void onSuccess(String s) {
                UIUtil.removeLoading();
                LogUtil.i(TAG, "验证成功");
                finish();
                MsgController.sendMsg(MsgController.MSG_VERIFYCATION_RESULT, true);
            }
        });
    }


    /**
     * 账号脱敏
     *
     * @param account 账号
     */
    public static String desensitizAccount(String account) {
        if (account != null && account.length() >= 3) {
            char[] cs = account.toCharArray();
            for (int i = 3; i < account.length(); i++) {
                cs[i] = '*';
            }
            account = new String(cs);
        }
        return account;
    }

}
