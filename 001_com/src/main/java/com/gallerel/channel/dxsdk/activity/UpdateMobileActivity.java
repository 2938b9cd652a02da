/*
 * Shows the masked current mobile number and lets the user request an SMS code for it through
 * SmsUtil. On Next it sends the number, the send type and the six-character code to the extension
 * function getSmsCodeTicket. A success opens BindMobileActivity with the returned text and
 * showType 3, and a failure goes to DxSdk's ShowTokenInvalid. initView must run first because it
 * creates smsMgr and the code field that later calls use. The close button posts a MsgController
 * message, and doMsg answers that message by calling doBack.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.common.MsgController;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SmsUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

public class UpdateMobileActivity extends BaseActivity
{
	/**
	 * The same value goes to SmsUtil, which sends the code, and to getSmsCodeTicket, which checks
	 * it, so both calls use one send type.
	 */
	private final int mSendType = 6;
	
	private EditText gallerel_edit_sms;
	private TextView gallerel_sendsms;
	private SmsUtil smsMgr;
	private String mobile = "";
	
	@Override
	protected void initView() 
	{
		// The field keeps the unmasked number from the launching Intent, while the screen shows
		// only the masked form.
		mobile = getIntent().getStringExtra("mobile");
		setContentView(ResUtil.getLayout("gallerel_updatemobile"));
		
		TitleLayoutView titleLayout = (TitleLayoutView)findViewById(ResUtil.getId("gallerel_title_layput"));
		titleLayout.setStatus(true, false, false, true, ResUtil.getString("gallerel_bind_mobile_update"));
		
		TextView textmobile = (TextView)findViewById(ResUtil.getId("gallerel_mobile"));
		textmobile.setText(UxUtil.maskPhoneNumber(mobile));
		gallerel_edit_sms = (EditText)findViewById(ResUtil.getId("gallerel_edit_sms"));
		gallerel_sendsms = (TextView)findViewById(ResUtil.getId("gallerel_sendsms"));
		
		// SmsUtil gets the number view, the send button and the "send again" resource key; the
		// callbacks passed here do nothing.
		smsMgr = new SmsUtil(this,textmobile,gallerel_sendsms,mSendType,"gallerel_sms_send_again",new Notifier() 
		{
			@Override
			public void onFailed(ErrorInfo errorInfo) 
			{ }
			
			@Override
			public void onSuccess(String result) 
			{ }
		},true);
		smsMgr.enableLoading(true);
		smsMgr.setMobile(mobile);

		UxUtil.setEditTextLeftIcon(gallerel_edit_sms,"gallerel_flag_sms_x","gallerel_flag_sms");
		
		UIUtil.fullScreenImmersive(getWindow().getDecorView());
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtil.i(TAG,"onActivityResult");
		
		if(smsMgr != null)
			smsMgr.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer ends SmsUtil's work with the activity, and clearing the field makes a
        // later onActivityResult skip it through its null check.
        if(smsMgr != null) {
        	smsMgr.stopTimer();
        	smsMgr = null;
        }
    }
	
	@Override
	protected void saveBackData()  
	{  }
	
	@Override
	public void onClick(View view) 
	{
		int id = view.getId();
		if(id == ResUtil.getId("gallerel_close"))
			MsgController.sendMsg(MsgController.MSG_UPDATE_BIND_MOBILE_CLOSED); 
		else if(id == ResUtil.getId("gallerel_back"))
			doBack();
		else if(id == ResUtil.getId("gallerel_next"))
			doNext();
	}
	
	
	private void doNext()
	{
		String sms = gallerel_edit_sms.getText().toString();
		// Only the length is checked: empty text gives the empty-code warning, any length other
		// than 6 (e.g. "12345") gives the format warning, and six characters go to the server.
		if(sms.length() == 0)
			ToastUtil.showRes("gallerel_mobile__sms_tips_empty",ToastUtil.TYPE_WARN);
		else if(sms.length() != 6)
			ToastUtil.showRes("gallerel_mobile__sms_tips_format",ToastUtil.TYPE_WARN);
		else
		{
			try
			{
				String queyKey = "doBindMobile";
				// The key matches the literal used by setSendModelTime and by both
				// clearSendModelTime calls. If the check returns false, the method returns before
				// any loading view is shown.
				if(!UxUtil.checkSendModelEnabled(queyKey)) return;
				UIUtil.showLoading();
				Notifier _notifier = new Notifier(){
					@Override  
					public void onSuccess(final String result)  
					{
						UIUtil.removeLoading();
						UxUtil.clearSendModelTime("doBindMobile");
						Intent _intent;
						_intent = new Intent(UpdateMobileActivity.this, BindMobileActivity.class);
						_intent.putExtra("showMsg", result);
						_intent.putExtra("showType", 3);
						UpdateMobileActivity.this.startActivity(_intent);
					}
					@Override  
					public void onFailed(ErrorInfo errorInfo)
					{
						UIUtil.removeLoading();
						UxUtil.clearSendModelTime("doBindMobile");
						DxSdk.getInstance().ShowTokenInvalid(UpdateMobileActivity.this, errorInfo, true);
					}
				};
				// The time is recorded before the call, and each callback removes the loading view
				// and clears the same key.
				UxUtil.setSendModelTime("doBindMobile");
				Extend.getInstance().callFunction("commom", "getSmsCodeTicket", mobile,mSendType, sms,_notifier);
						
			}catch(Throwable ex)
			{ LogUtil.errorDB(TAG, ex); }
		}
	}
	
	
	@Override
	public void doMsg(int msg, Object obj) 
	{
		if(msg == MsgController.MSG_UPDATE_BIND_MOBILE_CLOSED)
			doBack();
	}

}
