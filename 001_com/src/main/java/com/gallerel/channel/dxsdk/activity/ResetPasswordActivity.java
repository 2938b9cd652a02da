/*
 * Sets a new password after verification, using the "mobile", "ticket" and "bizType" extras read
 * in initView. doNext checks the two password fields. It then sends doResetPwd with the password,
 * mobile and ticket, guarded by the "doResetPwd" send gate. On success the result is set to
 * RESULT_OK and MSG_CLOSE_FPWD is broadcast. doMsg answers that message with doBack, and the close
 * button sends the same message.
 */
package com.gallerel.channel.dxsdk.activity;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallerel.common.MsgController;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

/**
 * 设置密码
 */
public class ResetPasswordActivity extends BaseActivity {
    private EditText edit_password, edit_password_ag;
    private ImageView gallerel_bt_password_again_status, gallerel_bt_password_status;
    private boolean isHidePwd = false;// 控制密码是否显示
    private boolean isHidePwdAG = false;
    private String mobile = "";
    private String ticket = "";
    /**
     * Defaults to 4, and initView reads the extra with the same fallback of 4.
     */
    private int bizType = 4;

    @Override
    protected void initView() {
        setContentView(ResUtil.getLayout("gallerel_reset_password"));
        // getStringExtra returns null for a missing extra, so these can become null and replace
        // the "" defaults.
        mobile = getIntent().getStringExtra("mobile");
        ticket = getIntent().getStringExtra("ticket");
        bizType = getIntent().getIntExtra("bizType", 4);
        TitleLayoutView title = findViewById(ResUtil.getId("gallerel_title_layput"));
        title.setStatus(true, false, false, false, ResUtil.getString("gallerel_password_find"));
        gallerel_bt_password_again_status = (ImageView) findViewById(ResUtil.getId("gallerel_bt_password_again_status"));
        gallerel_bt_password_status = (ImageView) findViewById(ResUtil.getId("gallerel_bt_password_status"));

        edit_password = findViewById(ResUtil.getId("gallerel_edit_password"));
        edit_password_ag = findViewById(ResUtil.getId("gallerel_edit_password_ag"));

        UxUtil.setEditTextLeftIcon(edit_password, "gallerel_flag_pwd_x", "gallerel_flag_pwd");
        UxUtil.setEditTextLeftIcon(edit_password_ag, "gallerel_flag_pwd_x", "gallerel_flag_pwd");

        setPasswordStatus(true);
        setPasswordAGStatus(true);
    }

    private void setPasswordAGStatus(boolean status) {
        isHidePwdAG = status;
        if (isHidePwdAG) {
            gallerel_bt_password_again_status.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            edit_password_ag.setTransformationMethod(PasswordTransformationMethod.getInstance());// 显示成密码样式
            edit_password_ag.setSelection(edit_password_ag.getText().length()); // 将光标移至文字末尾
        } else {
            gallerel_bt_password_again_status.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            edit_password_ag.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edit_password_ag.setSelection(edit_password_ag.getText().length()); // 将光标移至文字末尾
        }
    }

    /**
     * Same toggle as setPasswordAGStatus, applied to the first field and its button. True masks
     * the field and false shows plain text.
     */
    private void setPasswordStatus(boolean status) {
        isHidePwd = status;
        if (isHidePwd) {
            gallerel_bt_password_status.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());// 显示成密码样式
            edit_password.setSelection(edit_password.getText().length()); // 将光标移至文字末尾
        } else {
            gallerel_bt_password_status.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edit_password.setSelection(edit_password.getText().length()); // 将光标移至文字末尾
        }
    }

    @Override
    protected  void saveBackData(){
        // A back exit reports RESULT_CANCELED, so the caller sees no reset.
        setResult(RESULT_CANCELED);
    }

    /**
     * Checks run in this order: not empty, checkPassword, then exact equality with the
     * confirmation. Each failure shows a toast and stops. Unlike the registration screen, nothing
     * is reported.
     */
    private void doNext() {
        String password = edit_password.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showRes("gallerel_msg_password_empty", ToastUtil.TYPE_WARN);
            return;
        }
        if (!UxUtil.checkPassword(password)) {
            ToastUtil.showRes("gallerel_msg_password_format", ToastUtil.TYPE_WARN);
            return;
        }
        if (!password.equals(edit_password_ag.getText().toString())) {
            ToastUtil.showRes("gallerel_msg_password_diff", ToastUtil.TYPE_WARN);
            return;
        }
        try {
            // While the "doResetPwd" gate is closed, the click does nothing and gives no feedback.
            // The gate is stamped here and cleared in both callbacks.
            if(UxUtil.checkSendModelEnabled("doResetPwd")) {
                UxUtil.setSendModelTime("doResetPwd");
                Notifier callback = new Notifier() {
                    @Override
                    public void onSuccess(String data) {
                        UIUtil.removeLoading();
                        UxUtil.clearSendModelTime("doResetPwd");
                        ToastUtil.showRes("gallerel_resetpassword_tips_succ", ToastUtil.TYPE_OK);
                        setResult(RESULT_OK);
                        // The screen closes through the message rather than by finishing directly.
                        // Any screen that handles MSG_CLOSE_FPWD can close too, and this one does
                        // so in doMsg.
                        MsgController.sendMsg(MsgController.MSG_CLOSE_FPWD);
                    }

                    @Override
                    public void onFailed(ErrorInfo errInfo) {
                        UIUtil.removeLoading();
                        UxUtil.clearSendModelTime("doResetPwd");
                        ToastUtil.show(errInfo);
                    }
                };
                Extend.getInstance().callFunction("commom", "doResetPwd", password, mobile, ticket, callback);
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == ResUtil.getId("gallerel_bt_password_again_status")) {
            setPasswordAGStatus(!isHidePwdAG);
        } else if (view.getId() == ResUtil.getId("gallerel_bt_password_status")) {
            setPasswordStatus(!isHidePwd);
        } else if (view.getId() == ResUtil.getId("gallerel_next")) {
            doNext();
        } else if (view.getId() == ResUtil.getId("gallerel_back")) {
            doBack();
        } else if (view.getId() == ResUtil.getId("gallerel_close")) {
            // Close sends the broadcast instead of calling doBack, so it ends the screen the same
            // way a successful reset does.
            MsgController.sendMsg(MsgController.MSG_CLOSE_FPWD);
        }
    }

    @Override
    public void doMsg(int what, Object obj) {
        // Every other message code is ignored here.
        if (what == MsgController.MSG_CLOSE_FPWD) {
            doBack();
        }
    }
}
