/*
 * Lets a signed-in user change their password on a user-center screen with three fields: old
 * password, new password and confirmation. Each field has an eye button that switches it between
 * masked and plain text. initView fills the field references, and onClick sends each bound button
 * to doNext, to closing the frame, or to one of three toggle setters. doNext checks the input
 * locally, gates repeat sends under the key "doUpdatePwd", then passes the old and new password to
 * Extend's "doUpdatePwd" function. On success it turns on forced login and reports an UN_LOGIN
 * error through ShowTokenInvalid.
 */
package com.gallerel.channel.dxsdk.ui;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

/***
 * 中控台中修改密码的view
 */
public class UserCenterFramentUpdatePwd extends UserCenterBaseFrament {

    @Override
    protected int getLayout() {
        return ResUtil.getLayout("gallerel_center_update_pwd");
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        UserCenterTitleView viewTitle = getView().findViewById(ResUtil.getId("gallerel_title_view"));
        viewTitle.setTitle(ResUtil.getString("gallerel_update_pwd"));

        // Every id bound here has a matching branch in onClick, so a new button needs both a
        // bindClick call and a branch.
        bindClick("gallerel_next");
        bindClick("gallerel_back");
        bindClick("gallerel_bt_password_again_status");
        bindClick("gallerel_bt_password_status");
        bindClick("gallerel_bt_password_status_old");

        // These references are used only by the three toggle setters and doNext; they must be
        // filled before any click arrives.
        gallerel_bt_password_again_status = getView().findViewById(ResUtil.getId("gallerel_bt_password_again_status"));
        gallerel_bt_password_status = getView().findViewById(ResUtil.getId("gallerel_bt_password_status"));
        gallerel_bt_password_status_old = getView().findViewById(ResUtil.getId("gallerel_bt_password_status_old"));
        edit_password = getView().findViewById(ResUtil.getId("gallerel_edit_password"));
        edit_password_old = getView().findViewById(ResUtil.getId("gallerel_edit_password_old"));
        edit_password_ag = getView().findViewById(ResUtil.getId("gallerel_edit_password_ag"));

        UxUtil.setEditTextLeftIcon(edit_password_old, "gallerel_flag_pwd_x", "gallerel_flag_pwd");
        UxUtil.setEditTextLeftIcon(edit_password, "gallerel_flag_pwd2_x", "gallerel_flag_pwd2");
        UxUtil.setEditTextLeftIcon(edit_password_ag, "gallerel_flag_pwd2_x", "gallerel_flag_pwd2");
    }

    /**
     * 初始化界面UI元素,更新界面显示
     */
    @Override
    protected void updateView() {

    }

    private ImageView gallerel_bt_password_again_status,gallerel_bt_password_status,gallerel_bt_password_status_old;
    private EditText edit_password,edit_password_ag,edit_password_old;
    /**
     * Each flag starts false, so the first tap on an eye button passes true and masks that field,
     * whatever state the layout started in.
     */
    private boolean isHidePwdAG;
    private boolean isHidePwd;
    private boolean isHidePwdOld;

    /**
     * With true, the field is masked with PasswordTransformationMethod and shows the "n" icon.
     * With false, it shows plain text through HideReturnsTransformationMethod and the "g" icon. In
     * both cases the caret is moved to the end of the text so it stays after what was typed.
     */
    private void setPasswordAGStatus(boolean status){
        isHidePwdAG=status;
        if(status){
            gallerel_bt_password_again_status.setImageDrawable(this.getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            edit_password_ag.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edit_password_ag.setSelection(edit_password_ag.getText().length());
        }else{
            gallerel_bt_password_again_status.setImageDrawable(this.getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            edit_password_ag.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edit_password_ag.setSelection(edit_password_ag.getText().length());
        }
    }

    /**
     * Same toggle as setPasswordAGStatus, applied to the old-password field and its icon.
     */
    private void setPasswordOldStatus(boolean status){
        isHidePwdOld=status;
        if(status){
            gallerel_bt_password_status_old.setImageDrawable(this.getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            edit_password_old.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edit_password_old.setSelection(edit_password_old.getText().length());
        }else{
            gallerel_bt_password_status_old.setImageDrawable(this.getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            edit_password_old.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edit_password_old.setSelection(edit_password_old.getText().length());
        }
    }

    /**
     * Same toggle again, for the new-password field.
     */
    private void setPasswordStatus(boolean status){
        isHidePwd=status;
        if(status){
            gallerel_bt_password_status.setImageDrawable(this.getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edit_password.setSelection(edit_password.getText().length());
        }else{
            gallerel_bt_password_status.setImageDrawable(this.getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edit_password.setSelection(edit_password.getText().length());
        }
    }

    /**
     * 当提交按钮点击方法
     */
    private void doNext(){
        // The checks run in a fixed order: old is non-empty, new is non-empty, new passes
        // checkPassword, confirmation equals new, and new differs from old. The first check that
        // fails shows its warning and stops. Example: old "abc123" and new plus confirmation
        // "abc123" get past the first four checks (if checkPassword accepts the format) and stop
        // at "nochange".
        String status_old=edit_password_old.getText().toString();
        if (TextUtils.isEmpty(status_old)) {
            ToastUtil.showRes("gallerel_password_update_edit_hint", ToastUtil.TYPE_WARN);
            return;
        }
        String status=edit_password.getText().toString();
        if (TextUtils.isEmpty(status)) {
            ToastUtil.showRes("gallerel_password_reset_edit_hint", ToastUtil.TYPE_WARN);
            return;
        }else{
            if (!UxUtil.checkPassword(status)){
                ToastUtil.showRes("gallerel_msg_password_format2", ToastUtil.TYPE_WARN);
                return;
            }
        }
        //获取第二个密码
        String status_ag=edit_password_ag.getText().toString();
        // An empty confirmation needs no separate check: new is already known to be non-empty, so
        // the equals test fails.
        if(!status.equals(status_ag)){
            ToastUtil.showRes("gallerel_msg_password_diff", ToastUtil.TYPE_WARN);
            return;
        }
        if (status.equals(status_old)) {
            ToastUtil.showRes("gallerel_password_update_nochange", ToastUtil.TYPE_WARN);
            return;
        }

        // Returns silently when the gate refuses the key. The key is stamped just before the call
        // and cleared in both callbacks, so the same key controls repeat taps.
        if (!UxUtil.checkSendModelEnabled("doUpdatePwd")) {
            return;
        }
        try {
            Notifier notifier = new Notifier() {
                @Override
                public void onSuccess(String data) {
                    UIUtil.removeLoading();
                    hideLoading();
                    UxUtil.clearSendModelTime("doUpdatePwd");
                    ToastUtil.showRes("gallerel_updatepassword_tips_succ",ToastUtil.TYPE_OK);
                    // After a successful change the session is treated as logged out: the
                    // force-login flag is set and an UN_LOGIN error is reported.
                    DxSdk.getInstance().setForceLoginView(true);
                    DxSdk.getInstance().ShowTokenInvalid(getActivity(), new ErrorInfo(ErrorCode.UN_LOGIN),false,false);
                }

                @Override
                public void onFailed(ErrorInfo data) {
                    UIUtil.removeLoading();
                    // Clearing the send time on failure lets the user retry at once instead of
                    // waiting on the gate.
                    UxUtil.clearSendModelTime("doUpdatePwd");
                    // The received ErrorInfo is passed through as it is, so the failure is
                    // reported by the same SDK routine as other token errors.
                    DxSdk.getInstance().ShowTokenInvalid(getActivity(), data,true);
                    hideLoading();
                }
            };
            // The send time is stamped and loading is shown before the call, so both are already
            // in place when either callback clears them.
            UxUtil.setSendModelTime("doUpdatePwd");
            showLoading();
            // The old password goes before the new one; the "commom" module name is used as
            // written.
            Extend.getInstance().callFunction("commom","doUpdatePwd",status_old,status,notifier);
        } catch (Throwable e) {
            // Any Throwable from building or dispatching the call is logged here rather than
            // escaping the click handler.
            LogUtil.errorDB(TAG, e);
        }
    }

    /***
     * 按钮点击方法类
     */
    @Override
    public void onClick(View v){
        // Ids come from ResUtil.getId at run time and are not compile-time constants, so they are
        // compared in an if/else chain instead of a switch.
        int id=v.getId();
        if (id == ResUtil.getId("gallerel_next")) {
            doNext();
        } else if (id == ResUtil.getId("gallerel_back")) {
            // When mMainView is null, the back tap does nothing.
            if (mMainView != null) {
                mMainView.removeFrame(this);
            }
        } else if (id == ResUtil.getId("gallerel_bt_password_again_status")) {
            // false == flag is the negation of the flag, so each tap flips that field between
            // masked and plain.
            setPasswordAGStatus(false == isHidePwdAG);
        } else if (id == ResUtil.getId("gallerel_bt_password_status")) {
            setPasswordStatus(false == isHidePwd);
        } else if (id == ResUtil.getId("gallerel_bt_password_status_old")) {
            setPasswordOldStatus(false == isHidePwdOld);
        }
    }
}
