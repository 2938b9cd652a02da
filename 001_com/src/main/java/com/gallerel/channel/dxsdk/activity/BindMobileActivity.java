/*
 * Screen for binding a phone number or replacing the bound one, with the mode taken from the
 * launching intent. When showType is 3, it uses send type 6 and reads ticket and the old number
 * from the showMsg JSON; any other showType binds with send type 3. SmsUtil drives the
 * verification-code field and its send button. doNext checks the inputs and guards against repeat
 * taps with the "doBindMobile" send-model time. It then calls doBindMobile or doUpdateBindMobile
 * through Extend, and both outcomes clear loading and that guard.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.common.ErrorCode;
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

import org.json.JSONObject;

/**
 * 绑定手机或修改已绑定的手机号
 * 
 */
public class BindMobileActivity extends BaseActivity {
	private SmsUtil smsMgr;
	private int showType = 0;// 绑定手机=0，修改=3
	private String showMsg = "";
	private EditText gallerel_edit_register_phone;
	private EditText gallerel_edit_sms;
	private TextView gallerel_sendsms;
	/**
	 * Passed to SmsUtil and also selects which backend call doNext makes: 3 for bind, 6 for
	 * change.
	 */
	private int mSendType = 3;
	private String ticket = "";
	private String oldMobile = "";

	/**
	 * Looks the view up by resource name and skips it if the layout lacks it, so a missing button
	 * does not cause a crash.
	 */
	protected void bindClick(String res) {
		View layout_r = findViewById(ResUtil.getId(res));
		if (layout_r != null) {
			layout_r.setOnClickListener(this);
		}
	}

	@Override
	protected void initView() {
		showType = this.getIntent().getIntExtra("showType", 0);
		showMsg = this.getIntent().getStringExtra("showMsg");
		if (showType == 3) {
			mSendType = 6;
			// If showMsg is missing or not valid JSON, the error is only printed, and ticket and
			// oldMobile stay empty while the screen still runs in change mode.
			try {
				JSONObject json = new JSONObject(showMsg);
				ticket = json.optString("ticket");
				oldMobile = json.optString("princpal", "");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		setContentView(ResUtil.getLayout("gallerel_bindmobile"));
		TextView logo = (TextView) findViewById(ResUtil.getId("gallerel_logo"));
		gallerel_edit_register_phone = (EditText) findViewById(ResUtil.getId("gallerel_edit_register_phone"));
		gallerel_edit_sms = (EditText) findViewById(ResUtil.getId("gallerel_edit_sms"));
		gallerel_sendsms = (TextView) findViewById(ResUtil.getId("gallerel_sendsms"));
		// The notifier given here ignores both outcomes of sending the code.
		smsMgr = new SmsUtil(this, gallerel_edit_register_phone, gallerel_sendsms, mSendType, "gallerel_sms_send_again", new Notifier() {

			@Override
			public void onSuccess(String object) {

			}

			@Override
			public void onFailed(ErrorInfo error) {

			}
		}, true);
		smsMgr.enableLoading(false);// 此处不需要进入loading
		smsMgr.enableSendButtonBg(true);
		TitleLayoutView titleLayout = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
		titleLayout.setStatus(mSendType == 6, false,
				false, true, ResUtil.getString("gallerel_bind_mobile"));
		if (showType == 3) {
			// 修改手机号
			logo.setText(ResUtil.getString("gallerel_bind_mobile_update"));
			// Hands the currently bound number to smsMgr in change mode.
			smsMgr.setExcludeMobile(oldMobile);
		}

		UxUtil.setEditTextLeftIcon(gallerel_edit_register_phone, "gallerel_flag_mobile_x", "gallerel_flag_mobile");
		UxUtil.setEditTextLeftIcon(gallerel_edit_sms, "gallerel_flag_sms_x", "gallerel_flag_sms");
		UIUtil.fullScreenImmersive(getWindow().getDecorView());
		bindClick("gallerel_back");
		bindClick("gallerel_next");
	}

	@Override
	protected void saveBackData() {
		// Echoes the intent's showType and showMsg back unchanged with RESULT_OK, so the caller
		// sees which mode this screen ran in.
		LogUtil.i(TAG, "saveBackData:" + showType);
		Intent data = new Intent();
		data.putExtra("showType", showType);
		data.putExtra("showMsg", showMsg);
		this.setResult(RESULT_OK, data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult");
		if (smsMgr != null) {
			// Forwarded so smsMgr can handle results from screens it started; skipped once
			// onDestroy has cleared smsMgr.
			smsMgr.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (smsMgr != null) {
			// Stops smsMgr's timer and drops the reference, so later onActivityResult calls skip
			// it.
			smsMgr.stopTimer();
			smsMgr = null;
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResUtil.getId("gallerel_close")) {
			// Broadcasts the close message; this class's doMsg answers it with doBack.
			MsgController.sendMsg(MsgController.MSG_UPDATE_BIND_MOBILE_CLOSED);
		} else if (id == ResUtil.getId("gallerel_back")) {
			doBack();
		} else if (id == ResUtil.getId("gallerel_next")) {
			doNext();
		}
	}

	private void doNext() {
		String mobile = gallerel_edit_register_phone.getText().toString();
		// Checks run in order: phone number, then empty code, then length. For example, "12345"
		// passes the empty check and fails on length, showing the format toast. Only the length is
		// checked, not whether the characters are digits.
		String phoneError = UxUtil.isPhoneLegal(mobile);
		if (!TextUtils.isEmpty(phoneError)) {
			ToastUtil.show(phoneError, ToastUtil.TYPE_WARN);
			return;
		}
		// 校验短信验证码
		String sms = gallerel_edit_sms.getText().toString();
		if (sms.length() == 0) {
			ToastUtil.showRes("gallerel_mobile__sms_tips_empty", ToastUtil.TYPE_WARN);
			return;
		} else if (sms.length() != 6) {
			ToastUtil.showRes("gallerel_mobile__sms_tips_format", ToastUtil.TYPE_WARN);
			return;
		}
		try {
			// The guard time is set just before each callFunction and cleared in every notifier
			// callback, so a new tap is allowed once a result arrives.
			if (!UxUtil.checkSendModelEnabled("doBindMobile")) {
				return;
			}// 结果未出前屏蔽重复的调用
			UIUtil.showLoading(this);
			if (mSendType == 3) {// 绑定手机
				Notifier notifier = new Notifier() {

					@Override
					public void onSuccess(String object) {
						UIUtil.removeLoading();
						UxUtil.clearSendModelTime("doBindMobile");
						ToastUtil.showRes("gallerel_bind_mobile_succ", ToastUtil.TYPE_OK);
						// After a successful bind, it returns the result data through saveBackData
						// and closes the screen.
						doBack();
					}

					@Override
					public void onFailed(ErrorInfo error) {
						UIUtil.removeLoading();
						UxUtil.clearSendModelTime("doBindMobile");
						DxSdk.getInstance().ShowTokenInvalid(mActivity, error, true);
					}
				};
				UxUtil.setSendModelTime("doBindMobile");
				Extend.getInstance().callFunction("commom",
						"doBindMobile",
						mobile, sms, notifier);
			} else if (mSendType == 6) {  //修改手机
				Notifier notifier = new Notifier() {

					@Override
					public void onSuccess(String object) {
						UIUtil.removeLoading();
						UxUtil.clearSendModelTime("doBindMobile");
						ToastUtil.showRes("gallerel_bind_mobile_succ", ToastUtil.TYPE_OK);
						// Unlike the bind path, a successful change does not close this screen. It
						// turns on the forced login view and reports UN_LOGIN instead.
						DxSdk.getInstance().setForceLoginView(true);
						DxSdk.getInstance().ShowTokenInvalid(mActivity, new ErrorInfo(ErrorCode.UN_LOGIN),
								false, false);//提示重新登录
					}

					@Override
					public void onFailed(ErrorInfo error) {
						UIUtil.removeLoading();
						UxUtil.clearSendModelTime("doBindMobile");
						DxSdk.getInstance().ShowTokenInvalid(mActivity, error, true);
					}
				};
				UxUtil.setSendModelTime("doBindMobile");
				Extend.getInstance().callFunction("commom",
						"doUpdateBindMobile",
						mobile, sms, ticket, notifier);
			}
		} catch (Throwable e) {
			// Exceptions from the helpers or from callFunction are logged through LogUtil.errorDB
			// instead of escaping the click handler.
			LogUtil.errorDB(TAG, e);
		}
	}

	@Override
	public void doMsg(int type, Object object) {
		if (type == MsgController.MSG_UPDATE_BIND_MOBILE_CLOSED) {
			// Closes this screen, with result data, whenever the close message arrives.
			doBack();
		}
	}
}
