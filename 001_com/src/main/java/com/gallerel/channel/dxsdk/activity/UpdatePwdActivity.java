/*
 * Lets a signed-in user change the password using three fields: old, new and repeated new, each
 * with an eye button that toggles masking. doNext checks the fields locally in a fixed order and
 * stops at the first failure with a warning toast. If all checks pass, it calls the extension
 * function doUpdatePwd with the old and new password. On success it shows a toast, sets DxSdk's
 * force-login view flag and passes a locally built UN_LOGIN error to ShowTokenInvalid; on failure
 * it passes the server's error instead. The three hidden flags are the only state shared between
 * onClick and the setters.
 */
package com.gallerel.channel.dxsdk.activity;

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
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

public class UpdatePwdActivity  extends BaseActivity
{
	private ImageView gallerel_bt_password_again_status;
	private ImageView gallerel_bt_password_status;
	private ImageView gallerel_bt_password_status_old;
	private EditText edit_password_ag;
	private EditText edit_password_old;
	private EditText edit_password;
	/**
	 * Each flag records the masking last applied by its setter. All start false, so the first tap
	 * on a toggle calls the setter with true and masks that field.
	 */
	private boolean isHidePwd;
    private boolean isHidePwdAG;
    private boolean isHidePwdOld;
	
	@Override
	protected void initView() 
	{
		setContentView(ResUtil.getLayout("gallerel_update_pwd"));
		
		TitleLayoutView titleLayout = (TitleLayoutView)findViewById(ResUtil.getId("gallerel_title_layput"));
		// Unlike the mobile screen, close is handled by calling doBack directly in onClick rather
		// than through MsgController.
		titleLayout.setStatus(false, false, false, true, ResUtil.getString("gallerel_update_pwd"));
		
		gallerel_bt_password_again_status = (ImageView)findViewById(ResUtil.getId("gallerel_bt_password_again_status"));
		gallerel_bt_password_status = (ImageView)findViewById(ResUtil.getId("gallerel_bt_password_status"));
        gallerel_bt_password_status_old = (ImageView)findViewById(ResUtil.getId("gallerel_bt_password_status_old"));
		edit_password = (EditText)findViewById(ResUtil.getId("gallerel_edit_password"));
        edit_password_old = (EditText)findViewById(ResUtil.getId("gallerel_edit_password_old"));
		edit_password_ag = (EditText)findViewById(ResUtil.getId("gallerel_edit_password_ag"));
        UxUtil.setEditTextLeftIcon(edit_password_old,"gallerel_flag_pwd_x","gallerel_flag_pwd");
        UxUtil.setEditTextLeftIcon(edit_password,"gallerel_flag_pwd2_x","gallerel_flag_pwd2");
        UxUtil.setEditTextLeftIcon(edit_password_ag,"gallerel_flag_pwd2_x","gallerel_flag_pwd2");
	}
	
	/**
     * 设置密碼是否顯示
     */
    private void setPasswordAGStatus(boolean isHidePwdAG) {
        // The flag is stored first so that onClick can pass its negation on the next tap. True
        // selects PasswordTransformationMethod and the "_n" icon; false selects
        // HideReturnsTransformationMethod, which shows the text, and the "_g" icon.
        this.isHidePwdAG = isHidePwdAG;
        if (isHidePwdAG) {
            gallerel_bt_password_again_status.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            edit_password_ag.setTransformationMethod(PasswordTransformationMethod.getInstance());
            // Both branches move the cursor to the end of the text, because swapping the
            // transformation method can reset the selection.
            edit_password_ag.setSelection(edit_password_ag.getText().length());
        } else {
            gallerel_bt_password_again_status.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            edit_password_ag.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edit_password_ag.setSelection(edit_password_ag.getText().length());
        }
    }

    /**
     * 設置密碼是否顯示
     */
    private void setPasswordOldStatus(boolean isHidePwdOld) {
        // This is the same toggle as setPasswordAGStatus, applied to the old-password field and
        // its button.
        this.isHidePwdOld = isHidePwdOld;
        if (isHidePwdOld) {
            gallerel_bt_password_status_old.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            edit_password_old.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edit_password_old.setSelection(edit_password_old.getText().length());
        } else {
            gallerel_bt_password_status_old.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            edit_password_old.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edit_password_old.setSelection(edit_password_old.getText().length());
        }
    }

    /**
     * 設置密碼是否顯示
     */
    private void setPasswordStatus(boolean isHidePwd) {
        // This is the same toggle again, for the new-password field.
        this.isHidePwd = isHidePwd;
        if (isHidePwd) {
            gallerel_bt_password_status.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            edit_password.setSelection(edit_password.getText().length());
        } else {
            gallerel_bt_password_status.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            edit_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            edit_password.setSelection(edit_password.getText().length());
        }
    }
	
	@Override
	protected void saveBackData()  
	{  }
	
	private void doNext() 
    {
        // The checks run in this order: old empty, new empty, new rejected by checkPassword, new
        // differing from the repeat field, new equal to old.
        String pwdOld = edit_password_old.getText().toString();
        if(TextUtils.isEmpty(pwdOld))
        {
            ToastUtil.showRes("gallerel_password_update_edit_hint", ToastUtil.TYPE_WARN);
            return;
        }

        String pwd =edit_password.getText().toString();
        if(TextUtils.isEmpty(pwd))
        {
            ToastUtil.showRes("gallerel_password_reset_edit_hint", ToastUtil.TYPE_WARN);
            return;
        }
        else if(!UxUtil.checkPassword(pwd))
        {
    		ToastUtil.showRes("gallerel_msg_password_format2",ToastUtil.TYPE_WARN);
            return;
        }
        else if(!pwd.equals(edit_password_ag.getText().toString()))
        {
        	ToastUtil.showRes("gallerel_msg_password_diff",ToastUtil.TYPE_WARN);
            return;
        }
        else if(pwd.equals(pwdOld))
        {
            ToastUtil.showRes("gallerel_password_update_nochange", ToastUtil.TYPE_WARN);
            return;
        }
        
  		String queyKey = "doUpdatePwd";
  		// The key matches the literal used by setSendModelTime and clearSendModelTime. If the
  		// check fails, the method returns before any loading view or send time is set.
  		if(!UxUtil.checkSendModelEnabled(queyKey)) return;
        try {
            Notifier _notifier = new Notifier() {
                @Override
                public void onSuccess(String result) {
                     UIUtil.removeLoading();
                     UxUtil.clearSendModelTime("doUpdatePwd");
                    ToastUtil.showRes("gallerel_updatepassword_tips_succ",ToastUtil.TYPE_OK);

                    // The force-login flag is set before ShowTokenInvalid, which receives a
                    // locally built UN_LOGIN error and not anything from the result string.
                    DxSdk.getInstance().setForceLoginView(true);
                    DxSdk.getInstance().ShowTokenInvalid(UpdatePwdActivity.this,new ErrorInfo(ErrorCode.UN_LOGIN),false, false);
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) 
                {
                    UIUtil.removeLoading();
                    UxUtil.clearSendModelTime("doUpdatePwd");
                    DxSdk.getInstance().ShowTokenInvalid(UpdatePwdActivity.this, errorInfo, true);
                }
            };

            // The send time is recorded before the loading view and the call, and both callbacks
            // remove the loading view and clear the same key.
            UxUtil.setSendModelTime("doUpdatePwd");
            UIUtil.showLoading(UpdatePwdActivity.this);
            Extend.getInstance().callFunction("commom", "doUpdatePwd", pwdOld,pwd, _notifier);
        } catch (Throwable ex)
        { LogUtil.errorDB(TAG, ex); }
    }
	
	@Override
	public void onClick(View view) 
	{
		int id = view.getId();
		if(id == ResUtil.getId("gallerel_next"))
			doNext();
		else if(id == ResUtil.getId("gallerel_close"))
			doBack();
		else if(id == ResUtil.getId("gallerel_bt_password_again_status"))
			setPasswordAGStatus(!isHidePwdAG);
		else if(id == ResUtil.getId("gallerel_bt_password_status"))
			setPasswordStatus(!isHidePwd);
        else if(id == ResUtil.getId("gallerel_bt_password_status_old"))
            setPasswordOldStatus(!isHidePwdOld);
	}

}
