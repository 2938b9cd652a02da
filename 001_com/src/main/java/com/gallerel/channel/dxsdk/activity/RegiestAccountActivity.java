/*
 * Runs the account registration screen: an account field, a password field and a confirmation
 * field, with the agreement checkbox as a gate. The eye buttons switch each password field between
 * masked and plain text. doNext checks the input in a fixed order, fetches a ticket for the
 * account, and sends the regiestAccount request with a callback. On success, the caller gets the
 * account and password, and the same credentials are used to log in through DxSdk. When no ticket
 * is available, the slider opens. A successful slider result comes back through onActivityResult
 * and runs doNext again.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallerel.channel.dxsdk.entify.LoginWay;
import com.gallerel.common.RequestCode;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.ui.CheckBoxPermission;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

public class RegiestAccountActivity extends BaseActivity {
    private EditText edit_password, edit_password_ag;
    private EditText gallerel_edit_account;
    /**
     * True means the first password field is masked and its button shows "gallerel_pwd_status_n".
     * False means plain text with "gallerel_pwd_status_g". initView sets it to true.
     */
    private boolean isHidePwd = false;// 控制密码是否显示
    private boolean isHidePwdAG = false;
    private CheckBoxPermission gallerel_checkread_layout;
    private ImageView gallerel_bt_password_again_status, gallerel_bt_password_status;

    @Override
    protected void initView() {
        setContentView(ResUtil.getLayout("gallerel_regiest_account"));
        TitleLayoutView title = findViewById(ResUtil.getId("gallerel_title_layput"));
        title.setStatus(true, false, false, false, ResUtil.getString("gallerel_regiest_account"));
        gallerel_bt_password_again_status = (ImageView) findViewById(ResUtil.getId("gallerel_bt_password_again_status"));
        gallerel_bt_password_status = (ImageView) findViewById(ResUtil.getId("gallerel_bt_password_status"));

        edit_password = findViewById(ResUtil.getId("gallerel_edit_password"));
        edit_password_ag = findViewById(ResUtil.getId("gallerel_edit_password_ag"));
        gallerel_edit_account = findViewById(ResUtil.getId("gallerel_edit_account"));
        gallerel_checkread_layout = findViewById(ResUtil.getId("gallerel_checkread_layout"));
        gallerel_checkread_layout.setActivity(this);

        // The trailing string is handed to the helper as is; the reset screens call the same
        // helper without it.
        UxUtil.setEditTextLeftIcon(gallerel_edit_account, "gallerel_flag_account_x", "gallerel_flag_account", "1360");
        UxUtil.setEditTextLeftIcon(edit_password, "gallerel_flag_pwd_x", "gallerel_flag_pwd", "1361");
        UxUtil.setEditTextLeftIcon(edit_password_ag, "gallerel_flag_pwd_x", "gallerel_flag_pwd", "1362");

        // Both password fields start masked, so the first tap on either eye button reveals that
        // field.
        setPasswordStatus(true);
        setPasswordAGStatus(true);
    }

    /**
     * Adds nothing on a back exit, unlike ResetPasswordActivity, which sets RESULT_CANCELED here.
     */
    @Override
    protected  void saveBackData(){

    }

    /**
     * Stores the flag and applies it to the confirmation field only. Both branches move the cursor
     * to the end, so the toggle leaves the caret after the text either way.
     */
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
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // A successful return for request 10917 reruns doNext from the top, so every check is
        // repeated against the fields' current text before the ticket is fetched again.
        if (RequestCode.SLIDE == requestCode && resultCode == RESULT_OK) {
            doNext();
        }
    }

    @Override
    public void onClick(View view) {
        // Each eye button passes the negation of its own flag, so repeated taps alternate between
        // masked and plain. Close and back both end in doBack.
        int id = view.getId();
        if (id == ResUtil.getId("gallerel_bt_password_again_status")) {
            setPasswordAGStatus(!isHidePwdAG);
        } else if (id == ResUtil.getId("gallerel_bt_password_status")) {
            setPasswordStatus(!isHidePwd);
        } else if (id == ResUtil.getId("gallerel_next")) {
            doNext();
        } else if (id == ResUtil.getId("gallerel_close")) {
            doBack();
        } else if (id == ResUtil.getId("gallerel_back")) {
            doBack();
        }
    }

    /**
     * The checks stop at the first failure, in this order: agreement ticked, account not empty,
     * account format, password not empty, password format, confirmation equal. Each failure
     * reports "1363" with the same message it shows in a toast. Example: with the box ticked, an
     * account that passes, and a password that fails checkPassword, only
     * gallerel_msg_password_format is reported and shown, and the confirmation is never compared.
     */
    private void doNext() {
        if (!gallerel_checkread_layout.isChecked()) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1363",
                    ResUtil.getString("gallerel_login_read_please"));
            ToastUtil.showRes("gallerel_login_read_please", ToastUtil.TYPE_WARN);
            return;
        }
        String account = gallerel_edit_account.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1363",
                    ResUtil.getString("gallerel_msg_account_empty"));
            ToastUtil.showRes("gallerel_msg_account_empty", ToastUtil.TYPE_WARN);
            return;
        }
        if (!DxUtil.checkAccount(account)) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1363",
                    ResUtil.getString("gallerel_msg_account_format"));
            ToastUtil.showRes("gallerel_msg_account_format", ToastUtil.TYPE_WARN);
            return;
        }
        String password = edit_password.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1363",
                    ResUtil.getString("gallerel_msg_password_empty"));
            ToastUtil.showRes("gallerel_msg_password_empty", ToastUtil.TYPE_WARN);
            return;
        }

        if (!UxUtil.checkPassword(password)) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1363",
                    ResUtil.getString("gallerel_msg_password_format"));
            ToastUtil.showRes("gallerel_msg_password_format", ToastUtil.TYPE_WARN);
            return;
        }
        // Only the first field goes through checkPassword. The confirmation must then match it
        // exactly under String.equals, so a case or whitespace difference fails here.
        if (!password.equals(edit_password_ag.getText().toString())) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1363",
                    ResUtil.getString("gallerel_msg_password_diff"));
            ToastUtil.showRes("gallerel_msg_password_diff", ToastUtil.TYPE_WARN);
            return;
        }
        // If getTicket throws, the error is logged and execution falls through to the request with
        // the ticket still "".
        String ticket = "";
        try {
            ticket = (String) Extend.getInstance().callFunction("channel", "getTicket", account, 1);
            // An empty or null ticket opens the slider for this account and stops. The flow
            // resumes only when onActivityResult sees the slider's RESULT_OK.
            if (TextUtils.isEmpty(ticket)) {
                LogUtil.i(TAG, "没有ticket");
                UxUtil.showSliderGenerate(this, account, 1);
                return;
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }

        try {
            // The "regiestAccount" key gates repeated sends. It is stamped just before the request
            // and cleared in both callbacks, so a new attempt is allowed once the request ends.
            // While the gate is closed, the click only reports "频繁点击".
            if (UxUtil.checkSendModelEnabled("regiestAccount")) {
                Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1363");

                UxUtil.setSendModelTime("regiestAccount");
                // Both paths remove the loading view and clear the send gate before anything else,
                // so a failure leaves the screen ready for another try.
                Notifier callback = new Notifier() {
                    @Override
                    public void onSuccess(String data) {
                        UIUtil.removeLoading();
                        UxUtil.clearSendModelTime("regiestAccount");

                        ToastUtil.showRes("gallerel_msg_regiest_succ", ToastUtil.TYPE_OK);
                        // The result intent carries the account and the password under "account"
                        // and "pwd". It is set before the login starts, so the result is already
                        // in place however the login ends.
                        Intent intent = new Intent();
                        intent.putExtra("account", account);
                        intent.putExtra("pwd", password);
                        setResult(RESULT_OK, intent);
                        doLoginRegiest(account, password);

                    }

                    @Override
                    public void onFailed(ErrorInfo errInfo) {
                        UIUtil.removeLoading();
                        UxUtil.clearSendModelTime("regiestAccount");
                        ToastUtil.show(errInfo);
                    }
                };
                Extend.getInstance().callFunction("commom", "regiestAccount", account, password, ticket, callback);
            }else{
                Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1363",
                        "频繁点击");
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Returns without action if either value is empty. It ticks the agreement box and passes the
     * password as typed, with isMd5 false. A successful login is only logged; a failed one closes
     * the screen through doBack.
     */
    private void doLoginRegiest(String name, String pwd){
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            return;
        }
        gallerel_checkread_layout.setChecked(true);
        Bundle param = new Bundle();
        param.putString("account", name);
        param.putString("pwd", pwd);
        param.putBoolean("isMd5", false);
        DxSdk.getInstance().doLogin(LoginWay.ACCOUNT, param, new Notifier() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i(TAG, "主号登录成功");
            }
            @Override
            public void onFailed(ErrorInfo errInfo) {
                doBack();
            }
        });
    }
}
