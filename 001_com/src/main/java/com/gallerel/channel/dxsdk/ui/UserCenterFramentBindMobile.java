/*
 * Form that binds a mobile number to the account or, in update mode, replaces the bound one after
 * an SMS code check. newInstance packs the mode flag and a JSON showMsg into arguments. onCreate
 * reads the ticket and old number from showMsg and switches the send type from 3 to 6 when
 * updating. initView creates the SMS sender with that type. doNext validates the input, applies
 * the "doBindMobile" send guard, and issues either the bind or the update request. A successful
 * bind closes this frame, while a successful update forces the login view.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.common.MsgController;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SmsUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

public class UserCenterFramentBindMobile extends UserCenterBaseFrament {
	private EditText gallerel_edit_register_phone;
	private EditText gallerel_edit_sms;
	private TextView gallerel_sendsms;
	
	private SmsUtil smsMgr;
	/**
	 * Set in onCreate before initView passes it to SmsUtil. doNext also uses it to pick between
	 * the bind request (3) and the update request (6).
	 */
	private int mSendType = 3;
	private boolean isUpdate = false;
	/**
	 * Taken from showMsg's "ticket" key and sent only with doUpdateBindMobile.
	 */
	private String ticket="";
	/**
	 * Taken from showMsg's "princpal" key. It is rejected as the new number and excluded by the
	 * SMS sender in update mode.
	 */
	private String oldMobile="";

	@Override
	protected int getLayout() {
		return ResUtil.getLayout("gallerel_center_bindmobile");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    Bundle bundle = getArguments();
			if(bundle != null){
				isUpdate=bundle.getBoolean("isUpdate", false);
				String showMsg = bundle.getString("showMsg","");		
				if(!TextUtils.isEmpty(showMsg)){
					// If showMsg is not valid JSON, the error is printed and ticket and oldMobile
					// stay "", so doNext skips the same-number check.
					try {
						JSONObject json= new JSONObject(showMsg);
						ticket=json.optString("ticket","");
						oldMobile=json.optString("princpal","");
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
			// For example, newInstance(true, msg) yields type 6; otherwise the default 3 remains.
			if(isUpdate){
			    mSendType = 6;
			}
	}

	/*
	 * 带参创建实例
	 */
	public static UserCenterFramentBindMobile newInstance(
			boolean isUpdate,String showMsg) {
		UserCenterFramentBindMobile myFragment = new UserCenterFramentBindMobile();
		Bundle bundle = new Bundle();
		bundle.putString("showMsg", showMsg);
		bundle.putBoolean("isUpdate", isUpdate);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	@Override
	protected void initView() {
		TextView gallerel_logo = (TextView) getView().findViewById(
				ResUtil.getId("gallerel_logo"));
		UserCenterTitleView titleView = (UserCenterTitleView) getView().findViewById(
				ResUtil.getId("gallerel_title_view"));
		String titleStr = ResUtil.getString("gallerel_bind_mobile");
		titleView.setTitle(titleStr);
		
		gallerel_edit_register_phone = (EditText) getView().findViewById(
				ResUtil.getId("gallerel_edit_register_phone"));
		gallerel_edit_sms = (EditText) getView().findViewById(
				ResUtil.getId("gallerel_edit_sms"));
		gallerel_sendsms = (TextView) getView().findViewById(
				ResUtil.getId("gallerel_sendsms"));

		// The send type is fixed here at creation. The callbacks are empty, so send results do not
		// reach this fragment.
		smsMgr = new SmsUtil(UXImpl.getInstance().getActivity(), gallerel_edit_register_phone, gallerel_sendsms,
				mSendType, "gallerel_sms_send_again", new Notifier() {				
					@Override
					public void onSuccess(String data) {						
					}
					
					@Override
					public void onFailed(ErrorInfo info) {	
					}
				},true);
		smsMgr.enableLoading(false);
		
		// Update mode changes the heading text and keeps the old number out of SMS sending.
		if(mSendType == 6){
			gallerel_logo.setText(ResUtil.getString("gallerel_bind_mobile_update"));
			//设置 smsSender 忽略该手机号码
			smsMgr.setExcludeMobile(oldMobile);
		}

		UxUtil.setEditTextLeftIcon(gallerel_edit_register_phone,
				"gallerel_flag_mobile_x", "gallerel_flag_mobile");
		UxUtil.setEditTextLeftIcon(gallerel_edit_sms, "gallerel_flag_sms_x",
				"gallerel_flag_sms");
		bindClick("gallerel_back");
		bindClick("gallerel_next");
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		if (id == ResUtil.getId("gallerel_next")) {
			doNext();
		} else if (id == ResUtil.getId("gallerel_back")) {
			if (mMainView != null)
				mMainView.removeFrame(this);

		}
	}
	
	@Override
	protected void updateView() {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the SMS sender's timer. The null check covers a fragment destroyed before initView
		// ran.
		if(smsMgr != null){
			smsMgr.stopTimer();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult");
		if (smsMgr != null) {
			// Forwards activity results to the SMS sender.
			smsMgr.onActivityResult(requestCode, resultCode, data);
		}
	}	
	
	private void doNext() {
		String mobile = gallerel_edit_register_phone.getText().toString();
		// An empty message means the number passed the check; otherwise the message is shown and
		// nothing is sent.
		String msg = UxUtil.isPhoneLegal(mobile);
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.show(msg, ToastUtil.TYPE_WARN);
			return;
		}
		
      	// Only applies when an old number was supplied through showMsg.
      	if(!TextUtils.isEmpty(oldMobile)){
	    	if(mobile.equals(oldMobile)){
	    		ToastUtil.show(ResUtil.getString("gallerel_bind_mobile_old_new_same"), 
	    				ToastUtil.TYPE_WARN);
	    		return;
	    	}
       }	

		String smsCode = gallerel_edit_sms.getText().toString();
		// The code must be exactly 6 characters: "" shows the empty-code warning and "12345" shows
		// the format warning.
		if (smsCode.length() == 0) {
			ToastUtil.showRes("gallerel_mobile__sms_tips_empty", ToastUtil.TYPE_WARN);
			return;
		} else if (smsCode.length() != 6) {
			ToastUtil.showRes("gallerel_mobile__sms_tips_format", ToastUtil.TYPE_WARN);
			return;
		}	

		try {
			// When the guard refuses, the method returns before any loading indicator or request.
			if(!UxUtil.checkSendModelEnabled("doBindMobile")){
				return;
			}
			
			 // Every callback below hides this indicator again.
			 showLoading();
			 if (mSendType == 3) {
					Notifier notifier = new Notifier() {
			            public void onSuccess(String data){
			            	hideLoading();
							// The guard time is cleared on both success and failure, so another
							// attempt is accepted.
							UxUtil.clearSendModelTime("doBindMobile");
							if (mMainView != null)
								mMainView.removeFrame(UserCenterFramentBindMobile.this);
							ToastUtil.showRes("gallerel_bind_mobile_succ",ToastUtil.TYPE_OK);
			            }
			            public void onFailed(ErrorInfo info){
			            	hideLoading();
			            	UxUtil.clearSendModelTime("doBindMobile");
			            	DxSdk.getInstance().ShowTokenInvalid(getActivity(), info, true); 
			            }
					};
					// The guard time is recorded just before the request. It pairs with the clear
					// in each callback.
					UxUtil.setSendModelTime("doBindMobile");
					Extend.getInstance().callFunction("commom", "doBindMobile", mobile,smsCode,notifier);
					}else if(mSendType == 6){
						Notifier notifier = new Notifier() {
				            public void onSuccess(String data){
				            	hideLoading();
								UxUtil.clearSendModelTime("doBindMobile");
								ToastUtil.showRes("gallerel_bind_mobile_succ",ToastUtil.TYPE_OK);
								// After a successful change, the session is treated as logged out
								// (ErrorCode.UN_LOGIN) with the login view forced.
								DxSdk.getInstance().setForceLoginView(true);
								DxSdk.getInstance().ShowTokenInvalid(getActivity(), new ErrorInfo(ErrorCode.UN_LOGIN), false,false); 
				            }
				            public void onFailed(ErrorInfo info){
				            	hideLoading();
				            	UxUtil.clearSendModelTime("doBindMobile");
				            	DxSdk.getInstance().ShowTokenInvalid(getActivity(), info, true); 				            	
				            }
						};
						UxUtil.setSendModelTime("doBindMobile");
						// Unlike the bind request, the update also sends the ticket.
						Extend.getInstance().callFunction("commom", "doUpdateBindMobile", mobile,smsCode,ticket,notifier);
				}
		} catch (Throwable e) {
			// An exception here is only logged.
			LogUtil.errorDB(TAG, e);
		}
	}

	@Override
	public void doMsg(int what, Object object){
		 super.doMsg(what,object);
		 // A bind-mobile update message closes this form.
		 if(what == MsgController.MSG_UPDATE_BIND_MOBILE&&mMainView!=null){
			 mMainView.removeFrame(this); 
		 }
	}
}
