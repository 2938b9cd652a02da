/*
 * Lets the user prove ownership of the currently bound phone number with an SMS code before
 * changing it. The number arrives through newInstance's arguments, is shown masked, and is handed
 * to an SmsUtil that drives the send button; that helper is stopped in onDestroy and receives
 * forwarded activity results. doNext checks the code, passes a rate gate keyed "doBindMobile" and
 * calls getSmsCodeTicket. Success opens UserCenterFramentBindMobile with the returned data. The
 * frame closes on MSG_UPDATE_BIND_MOBILE or when back is tapped.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.common.MsgController;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SmsUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

public class UserCenterFramentUpdateMobile extends UserCenterBaseFrament{
	/**
	 * Defaults to "" so masking and setMobile still get a string when no arguments were set.
	 */
	private String mobile = "";
	private EditText gallerel_edit_sms;
	private TextView gallerel_sendsms;

	private SmsUtil smsMgr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mobile =  args.getString("mobile", "");
		}
	}

	@Override
	public void doMsg(int msgId, Object obj) {
		super.doMsg(msgId, obj);
		if (msgId == MsgController.MSG_UPDATE_BIND_MOBILE) {
			if (mMainView != null) {
				mMainView.removeFrame(this);
			}
		}
	}

	@Override
	protected int getLayout() {
		return ResUtil.getLayout("gallerel_center_updatemobile");
	}

	public static UserCenterFramentUpdateMobile newInstance(String mobile) {
		UserCenterFramentUpdateMobile frament = new UserCenterFramentUpdateMobile();
		Bundle args = new Bundle();
		args.putString("mobile", mobile);
		frament.setArguments(args);
		return frament;
	}

	@Override
	protected void initView() {
		UserCenterTitleView title = (UserCenterTitleView) getView()
				.findViewById(ResUtil.getId("gallerel_title_view"));
		title.setTitle(ResUtil.getString("gallerel_bind_mobile_update"));

		TextView mobileView = (TextView)getView().findViewById(ResUtil.getId("gallerel_mobile"));
		mobileView.setText(UxUtil.maskPhoneNumber(mobile));
		gallerel_edit_sms = (EditText) getView().findViewById(ResUtil.getId("gallerel_edit_sms"));
		gallerel_sendsms = (TextView) getView().findViewById(ResUtil.getId("gallerel_sendsms"));
		// The notifier's callbacks are empty, so send results are not acted on in this frame;
		// enableLoading(false) is applied right after construction.
		smsMgr = new SmsUtil(UXImpl.getInstance().getActivity(),mobileView,gallerel_sendsms,6,
				"gallerel_sms_send_again",new Notifier() {
			@Override
			public void onSuccess(String data) {}
			@Override
			public void onFailed(ErrorInfo error) {}
		},true);
		smsMgr.enableLoading(false);
		smsMgr.setMobile(mobile);
		UxUtil.setEditTextLeftIcon(gallerel_edit_sms,"gallerel_flag_sms_x","gallerel_flag_sms");
		bindClick("gallerel_back");
		bindClick("gallerel_next");
	}

	@Override
	protected void updateView() {

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid == ResUtil.getId("gallerel_next")) {
			doNext();
		}  else if(vid == ResUtil.getId("gallerel_back")){
			if (mMainView != null) {
				mMainView.removeFrame(this);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the helper's timer when the fragment is destroyed.
		if(smsMgr != null) {
			smsMgr.stopTimer();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult");
		if(smsMgr != null){
			// Every result is handed to the SMS helper without filtering by request code.
			smsMgr.onActivityResult(requestCode,resultCode,data);
		}
	}

	private void doNext() {
		String smsCode = gallerel_edit_sms.getText().toString();
		// Empty and wrong-length codes get separate warnings. Only exactly 6 characters pass, with
		// no digit check and no trimming.
		if (smsCode.length() == 0) {
			ToastUtil.showRes("gallerel_mobile__sms_tips_empty",ToastUtil.TYPE_WARN);
			return;
		}

		if (smsCode.length() != 6) {
			ToastUtil.showRes("gallerel_mobile__sms_tips_format",ToastUtil.TYPE_WARN);
			return;
		}

		try {
			String method = "doBindMobile";
	        // Blocked taps return silently. The time is set only after the notifier is built, just
	        // before the call, and both callbacks clear it.
	        if(!UxUtil.checkSendModelEnabled(method)){
	            return; //处于防刷状态
	        }

            showLoading();
            Notifier notifier = new Notifier() {
                @Override
                public void onSuccess(String data) {
                    hideLoading();
                    UxUtil.clearSendModelTime(method);
                    try {
                    	// newInstance(true, data) opens the next step with the data returned by
                    	// the request; any throw while building or adding that frame is only
                    	// printed.
                    	UserCenterFramentBindMobile frament = UserCenterFramentBindMobile.newInstance(true,data);
                		mMainView.addFrame(frament);
                    }catch (Throwable e) {
                    	e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(ErrorInfo errInfo) {
                    hideLoading();
                    UxUtil.clearSendModelTime(method);
                    DxSdk.getInstance().ShowTokenInvalid(getActivity(),errInfo,true);
                }
            };
	        UxUtil.setSendModelTime(method);
            // Sends the stored bound number, the value 6 and the typed code.
            Extend.getInstance().callFunction("commom", "getSmsCodeTicket", mobile, 6, smsCode, notifier);
		} catch(Throwable e) {
			// Errors thrown while setting up or starting the request are logged through errorDB.
			LogUtil.errorDB(TAG, e);
		}
	}
}
