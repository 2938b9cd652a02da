/*
 * Runs a three-step account cancellation screen: steps 1 and 2 each need a checkbox ticked before
 * the next button works, and step 3 collects whatever verification the account needs and submits
 * it. initView reads the logged-in user JSON through Extend to pick accountStatus (the
 * verification panel and the verifyMethod sent) and wenanType (which pair of hint texts appears),
 * then opens step 1. onClick moves between steps using the step field. At step 3 doNext builds an
 * argument object and hands it to a mobile, real-name or password validator, or straight to
 * doCanclelled, which makes the cancellation call. Success closes every SDK activity and logs out;
 * failure goes to ShowTokenInvalid.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.ui.MyScrollView;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.channel.dxsdk.util.IDCardUtil;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.ProtocolActivity;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SmsUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CanclelledActivity extends BaseActivity {

	// 1-手机验证，2-实名验证，3-密码验证，4-直接注销
	private int accountStatus;
	/**
	 * Runs the send-SMS button for the phone field; its timer is stopped in onDestroy and activity
	 * results are forwarded to it.
	 */
	private SmsUtil smsMgr; 

	ImageView gallerel_back;
	/**
	 * Only chooses which pair of hint strings initView puts in the two tip views; initView sets it
	 * to a value from 1 to 8.
	 */
	private int wenanType = 1; // 文案类型
	/**
	 * Current step, 1 to 3; only the showStep methods set it, and onClick reads it to decide what
	 * the next and back buttons do.
	 */
	private int step = 1; // 步骤
	LinearLayout gallerel_step1, gallerel_step2, gallerel_step3;

	TextView gallerel_cancled_text_2;
	CheckBox gallerel_checkread_1, gallerel_checkread_2;
	Button gallerel_next;
	MyScrollView gallerel_scrollview;

	EditText  gallerel_edit_name, gallerel_edit_code, gallerel_edit_password_old;
	EditText gallerel_edit_register_phone, gallerel_edit_sms;
	private TextView gallerel_sendsms; 

	/**
	 * True while the password field is masked; the eye icon flips it through setPasswordOldStatus.
	 */
	private boolean isHidePwdOld;
	ImageView gallerel_bt_password_status_old;

	@Override
	protected void initView() {
		// The layout is resolved by name at runtime, so every findViewById below depends on these
		// resource names existing in that layout.
		int layoutId = ResUtil.getLayout("gallerel_center_canclelled2");
		setContentView(layoutId);
		
		// 默认状态
		accountStatus = 4;

		TitleLayoutView titleLayout = findViewById(ResUtil.getId("gallerel_title_layput"));
		titleLayout.setStatus(false, true, false, true, "");

		gallerel_scrollview = findViewById(ResUtil.getId("gallerel_scrollview"));
		gallerel_back = (ImageView) findViewById(ResUtil.getId("gallerel_back"));

		gallerel_cancled_text_2 = (TextView) findViewById(ResUtil.getId("gallerel_cancled_text_2"));
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
		// the agreement link would do nothing.
		gallerel_cancled_text_2.setMovementMethod(LinkMovementMethod.getInstance());
		
		// 注销协议
		String fullText = ResUtil.getString("gallerel_cancelled_account_st_6");
		String keyword = ResUtil.getString("gallerel_cancelled_account_st_7");
		SpannableString spannable = new SpannableString(fullText);
		// The keyword must occur in fullText; if indexOf returns -1 the span range starts negative
		// and setSpan throws. If the keyword sits at index 5 and has length 6, the link covers
		// characters 5 to 10.
		int start = fullText.indexOf(keyword);
		int end = start + keyword.length();
		final int scolor = Color.parseColor("#EE2B47");

		// Opens the agreement page in ProtocolActivity, using the URL from the sdkconfig
		// getUrlUaca call and starting it from the activity that UXImpl holds. Any error is logged
		// and the tap simply does nothing.
		ClickableSpan click = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "注销协议");
				try {
					String uriStr = (String) Extend.getInstance().callFunction("sdkconfig", "getUrlUaca");
					Intent intent = new Intent(UXImpl.getInstance().getActivity(),
							ProtocolActivity.class);
					intent.putExtra("url", uriStr);
					UXImpl.getInstance().getActivity().startActivity(intent);
				} catch (Throwable e) {
					LogUtil.errorDB(TAG, e);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(scolor);
			}
		};
		spannable.setSpan(click, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		gallerel_cancled_text_2.setText(spannable);

		// step 2 选中
		gallerel_checkread_2 = (CheckBox) findViewById(ResUtil.getId("gallerel_checkread_2"));
		TextView gallerel_checkread_text = (TextView) findViewById(
				ResUtil.getId("gallerel_checkread_text"));

		// 注销协议
		fullText = ResUtil.getString("gallerel_cancelled_account_st_8");
		spannable = new SpannableString(fullText);
		// Uses the same keyword, so the step-2 sentence carries the same agreement link; the one
		// click object is attached to both spannables.
		start = fullText.indexOf(keyword);
		end = start + keyword.length();
		spannable.setSpan(click, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The checkbox itself has no label. Its sentence lives in gallerel_cancled_text_22, where the
		// parts around the keyword toggle this box.
		gallerel_checkread_2.setText("");

		// Used below for the text after the keyword, so tapping anywhere in the sentence except
		// the link toggles the step-2 checkbox.
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void onClick(View v) {
				gallerel_checkread_2.setChecked(!gallerel_checkread_2.isChecked());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#34374C"));
				ds.setUnderlineText(false);
			}
		};
		// A second span instance is needed because setting an object already attached to a
		// Spannable only moves it. This one covers the text before the keyword, from 0 up to
		// start.
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View v) {
				gallerel_checkread_2.setChecked(!gallerel_checkread_2.isChecked());
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#34374C"));
				ds.setUnderlineText(false);
			}
		}, 0, start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// Covers the text from the end of the keyword to the end of the sentence. With a
		// 20-character sentence and the keyword at 8 to 14, the two toggle spans are 0 to 8 and 14
		// to 20.
		spannable.setSpan(clickSpan, end, fullText.length() , Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		TextView gallerel_cancled_text_22 = (TextView) findViewById(ResUtil.getId("gallerel_cancled_text_22"));
		gallerel_cancled_text_22.setMovementMethod(LinkMovementMethod.getInstance());
		gallerel_cancled_text_22.setText(spannable);

		gallerel_next = (Button) findViewById(ResUtil.getId("gallerel_next"));
		gallerel_step1 = (LinearLayout) findViewById(ResUtil.getId("gallerel_step1"));
		gallerel_step2 = (LinearLayout) findViewById(ResUtil.getId("gallerel_step2"));
		gallerel_step3 = (LinearLayout) findViewById(ResUtil.getId("gallerel_step3"));

		gallerel_checkread_1 = (CheckBox) findViewById(ResUtil.getId("gallerel_checkread_1"));
		// Both boxes start unticked, so next stays disabled until the user agrees; showStep1 sets
		// the first box again right after.
		gallerel_checkread_1.setChecked(false);
		gallerel_checkread_2.setChecked(false);

		// Keeps the next button's enabled state and label in step with the box. The listener also
		// fires when showStep1 changes the box in code, but only if the checked state actually
		// changes.
		gallerel_checkread_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gallerel_next.setEnabled(isChecked);

				String nextText = ResUtil.getString(
						isChecked ? "gallerel_cancelled_account_st_13" : "gallerel_cancelled_account_st_4");
				gallerel_next.setText(nextText);
			}
		});

		// Same sync for step 2, using the step-2 label when ticked.
		gallerel_checkread_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				gallerel_next.setEnabled(isChecked);

				String nextText = ResUtil.getString(
						isChecked ? "gallerel_cancelled_account_st_14" : "gallerel_cancelled_account_st_4");
				gallerel_next.setText(nextText);
			}
		});

		// 姓名
		gallerel_edit_name = (EditText) findViewById(ResUtil.getId("gallerel_edit_name"));
		// 身份证
		gallerel_edit_code = (EditText) findViewById(ResUtil.getId("gallerel_edit_code"));
		// 手机号
		gallerel_edit_register_phone = (EditText) findViewById(ResUtil.getId("gallerel_edit_register_phone"));
		gallerel_edit_sms = (EditText) findViewById(ResUtil.getId("gallerel_edit_sms"));
		// 密码
		gallerel_edit_password_old = (EditText) findViewById(ResUtil.getId("gallerel_edit_password_old"));

		gallerel_bt_password_status_old = (ImageView) findViewById(ResUtil.getId("gallerel_bt_password_status_old"));
		gallerel_sendsms = (TextView) findViewById(ResUtil.getId("gallerel_sendsms"));
		smsMgr = new SmsUtil(CanclelledActivity.this, gallerel_edit_register_phone, gallerel_sendsms,
				5, "gallerel_sms_send_again", new Notifier() {
					@Override
					public void onSuccess(String flag) {
					}

					@Override
					public void onFailed(ErrorInfo info) {
					}
				}, true);
		smsMgr.enableSendButtonBg(false);
		smsMgr.enableLoading(true);

		// The password field starts masked.
		setPasswordOldStatus(true);
		UxUtil.setEditTextLeftIcon(gallerel_edit_register_phone, "gallerel_flag_mobile_x",
				"gallerel_flag_mobile");
		UxUtil.setEditTextLeftIcon(gallerel_edit_sms, "gallerel_flag_sms_x", "gallerel_flag_sms");
		UxUtil.setEditTextLeftIcon(gallerel_edit_code, "gallerel_flag_sfz2_x", "gallerel_flag_sfz2");
		UxUtil.setEditTextLeftIcon(gallerel_edit_name, "gallerel_flag_sfz_x", "gallerel_flag_sfz");
		UxUtil.setEditTextLeftIcon(gallerel_edit_password_old, "gallerel_flag_pwd_x",
				"gallerel_flag_pwd");

		LinearLayout gallerel_phone = (LinearLayout) findViewById(ResUtil.getId("gallerel_phone"));
		LinearLayout gallerel_reaalname = (LinearLayout) findViewById(ResUtil.getId("gallerel_reaalname"));
		LinearLayout gallerel_pwd_layout = (LinearLayout) findViewById(ResUtil.getId("gallerel_pwd_layout"));

		// All three verification panels start hidden and at most one is shown again below;
		// accountStatus 4 shows none.
		gallerel_reaalname.setVisibility(View.GONE);
		gallerel_pwd_layout.setVisibility(View.GONE);
		gallerel_phone.setVisibility(View.GONE);

		// If this string is empty or fails to parse, accountStatus stays 4 and wenanType stays 1,
		// so cancellation goes ahead with no verification and the st_9/st_10 hints are shown.
		String loginUserStr = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
		if (!TextUtils.isEmpty(loginUserStr)) {
			try {
				JSONObject jo = new JSONObject(loginUserStr);
				String mobileNumber = jo.optString("mobileNumber");
				boolean isVisitor = jo.optBoolean("isVisitor");
				int loginType = jo.optInt("loginType");
				// A bound mobile number wins: status 1. Otherwise a certified account gets status
				// 2, with wenanType 2 for a visitor, 3 for loginType 1 and 4 for anything else. An
				// uncertified account gets status 3 only for a non-visitor with loginType 1.
				// Example: no mobile, not certified, not a visitor, loginType 6 gives status 4 and
				// wenanType 8.
				if (!TextUtils.isEmpty(mobileNumber)) {
					// 手机号已经绑定
					accountStatus = 1;
					wenanType = 1;
					
				} else {
					boolean isCertification = jo.optBoolean("isCertification");
					if(isCertification == true) {
						// 已实名，不区分是否游客
						accountStatus = 2;
						if(isVisitor) {
							wenanType = 2;
						} else {
							if(loginType == 1) {
								wenanType = 3;
							} else {
								wenanType = 4;
							}
						}
					}else {

						if (isVisitor) {
							// 游客
							wenanType = 5;
						} else {
							if(loginType == 1) {
								// 密码验证
								accountStatus = 3;
								wenanType = 6;
							} else if(loginType == 6) {
								wenanType = 8;
							} else {
								wenanType = 7;
							}
						}
					}
				}
			} catch (Throwable e) {
				LogUtil.errorDB(TAG, e);
			}
		}
		
		TextView gallerel_canclelled_ts1 = (TextView) findViewById(ResUtil.getId("gallerel_canclelled_ts1"));		
		TextView gallerel_canclelled_ts2 = (TextView) findViewById(ResUtil.getId("gallerel_canclelled_ts2"));		
		// Groups the wenanType values into four pairs of hint strings. Every value from 1 to 8
		// matches one branch, so both tips are always set.
		if (wenanType == 1 || wenanType == 3 || wenanType == 4 || wenanType == 6) {
			gallerel_canclelled_ts1.setText(ResUtil.getString("gallerel_cancelled_account_st_9"));
			gallerel_canclelled_ts2.setText(ResUtil.getString("gallerel_cancelled_account_st_10"));
		} else if(wenanType == 2) {
			gallerel_canclelled_ts1.setText(ResUtil.getString("gallerel_cancelled_account_st_9"));
			gallerel_canclelled_ts2.setText(ResUtil.getString("gallerel_cancelled_account_st_17"));
		} else if(wenanType ==5 ) {
			gallerel_canclelled_ts1.setText(ResUtil.getString("gallerel_cancelled_account_st_15"));
			gallerel_canclelled_ts2.setText(ResUtil.getString("gallerel_cancelled_account_st_11"));
		} else if(wenanType ==7 || wenanType == 8) {
			gallerel_canclelled_ts1.setText(ResUtil.getString("gallerel_cancelled_account_st_15"));
			gallerel_canclelled_ts2.setText(ResUtil.getString("gallerel_cancelled_account_st_12"));
		}
		
		if (accountStatus == 1) {
			gallerel_phone.setVisibility(View.VISIBLE);
		} else if(accountStatus == 2){
			gallerel_reaalname.setVisibility(View.VISIBLE);
		} else if(accountStatus == 3) {
			gallerel_pwd_layout.setVisibility(View.VISIBLE);
		} 

		// Enters step 1 with the box unticked, so the button starts disabled and shows the st_4
		// label.
		showStep1(false);
	}
	
	/**
	 * The flag restores the first checkbox when the user comes back from step 2. The button state
	 * is also set directly, because the listener does not fire if the box is already in that
	 * state.
	 */
	private void showStep1(boolean isFirstSelected) {
		step = 1;
		// Step 1 has no previous step, so the back arrow is hidden.
		gallerel_back.setVisibility(View.GONE);
		gallerel_step1.setVisibility(View.VISIBLE);
		gallerel_step2.setVisibility(View.GONE);
		gallerel_step3.setVisibility(View.GONE);

		gallerel_checkread_1.setChecked(isFirstSelected);
		gallerel_next.setEnabled(isFirstSelected);

		String nextText = ResUtil.getString(
				isFirstSelected ? "gallerel_cancelled_account_st_13" : "gallerel_cancelled_account_st_4");
		gallerel_next.setText(nextText);
	}

	private void showStep2(boolean isFirstSelected) {
		step = 2;
		gallerel_back.setVisibility(View.VISIBLE);
		gallerel_step1.setVisibility(View.GONE);
		gallerel_step2.setVisibility(View.VISIBLE);
		gallerel_step3.setVisibility(View.GONE);

		// When coming back from step 3 the caller passes true, so the agreement already given
		// stays ticked.
		gallerel_checkread_2.setChecked(isFirstSelected);
		gallerel_next.setEnabled(isFirstSelected);

		String nextText = ResUtil.getString(
				isFirstSelected ? "gallerel_cancelled_account_st_14" : "gallerel_cancelled_account_st_4");
		gallerel_next.setText(nextText);
		// Returns to the top so the new step's content starts in view rather than at the previous
		// scroll position.
		gallerel_scrollview.scrollTo(0, 0);
	}

	private void showStep3() {
		step = 3;
		gallerel_back.setVisibility(View.VISIBLE);
		gallerel_step1.setVisibility(View.GONE);
		gallerel_step2.setVisibility(View.GONE);
		gallerel_step3.setVisibility(View.VISIBLE);

		// Always enabled at step 3; the input checks happen in doNext and its helpers when the
		// button is pressed.
		gallerel_next.setEnabled(true);

		String nextText = ResUtil.getString("gallerel_cancelled_account_st_16");
		gallerel_next.setText(nextText);
		gallerel_scrollview.scrollTo(0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// smsMgr is only created in initView, so the null check covers the case where the activity
		// is destroyed before that assignment runs.
		if (smsMgr != null) {
			smsMgr.stopTimer();
		}
	}

	@Override
	protected void saveBackData() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult");

		smsMgr.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name at runtime and are not compile-time constants, which
		// is why this is an if chain rather than a switch.
		int id = v.getId();

		if (id == ResUtil.getId("gallerel_next")) {
			// Next runs the step-3 submission; at steps 1 and 2 it only advances, and the next
			// step's checkbox starts unticked.
			if (step == 3) {
				doNext();
			} else if (step == 1) {
				showStep2(false);
			} else if (step == 2) {
				showStep3();
			}
		} else if (id == ResUtil.getId("gallerel_bt_password_status_old")) {
			setPasswordOldStatus(!isHidePwdOld);
		} else if (id == ResUtil.getId("gallerel_close")) {
			doBack();
		} else if (id == ResUtil.getId("gallerel_back")) {
			// Back keeps the previous step's checkbox ticked. At step 1 nothing happens, and the
			// arrow is hidden there anyway.
			if (step == 3) {
				showStep2(true);
			} else if (step == 2) {
				showStep1(true);
			}
		}
	}

	/**
	 * Switches the password field and the eye icon together. In both branches the cursor is moved
	 * to the end of the text after the transformation changes.
	 */
	private void setPasswordOldStatus(boolean hideTemp) {
		isHidePwdOld = hideTemp;
		// 隐藏密码
		if (isHidePwdOld) {
			gallerel_bt_password_status_old.setImageDrawable(
					getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
			gallerel_edit_password_old.setTransformationMethod(PasswordTransformationMethod.getInstance());
			gallerel_edit_password_old.setSelection(gallerel_edit_password_old.getText().length());
		} else {
			// 显示密码
			gallerel_bt_password_status_old.setImageDrawable(
					getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
			gallerel_edit_password_old.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			gallerel_edit_password_old.setSelection(gallerel_edit_password_old.getText().length());
		}
	}
	
	private void doNextMobile(JSONObject argsJo) {
		String smsSK;
		String phone = gallerel_edit_register_phone.getText().toString();
		// isPhoneLegal returns a message when the number is invalid and an empty string when it is
		// fine, so any non-empty result is shown and stops the flow.
		String msg = UxUtil.isPhoneLegal(phone);
		if (!TextUtils.isEmpty(msg)) {
			ToastUtil.show(msg, ToastUtil.TYPE_WARN);
			return;
		}

		String sms = gallerel_edit_sms.getText().toString();
		// The SMS code must be exactly 6 characters. Empty and wrong-length input get different
		// warnings, and neither one sends anything.
		if (sms.length() == 0) {
			ToastUtil.showRes("gallerel_mobile__sms_tips_empty", ToastUtil.TYPE_WARN);
			return;
		} else if (sms.length() != 6) {
			ToastUtil.showRes("gallerel_mobile__sms_tips_format", ToastUtil.TYPE_WARN);
			return;
		}

		JSONObject jo = new JSONObject();
		try {
			// A new UUID is generated for every submission and sent as smsSK next to the number
			// and the code.
			smsSK = Extend.getInstance().getUUID();
			jo.put("mobileNum", phone);
			jo.put("smsCode", sms);
			jo.put("smsSK", smsSK);
			argsJo.put("moblieNumberVerify", jo);
			
			// Any exception while building the JSON or sending is only logged, so the user sees no
			// message.
			doCanclelled(argsJo);
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
	}
	
	private void doNextRealName(JSONObject argsJo) {
		String name;
		String code = gallerel_edit_code.getText().toString();
		// The ID-card result is computed before the name check but only read after it. An empty
		// result means the empty-ID tip, "1" means valid, and any other value means a format
		// error.
		String result = IDCardUtil.IDCardValidate(code);
		// The name is trimmed before the empty check, so a name of only spaces is rejected; the ID
		// number is sent untrimmed.
		name = gallerel_edit_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showRes("gallerel_tip_name_format", ToastUtil.TYPE_WARN);
			return;
		}

		if (TextUtils.isEmpty(result)) {
			ToastUtil.showRes("gallerel_tip_idcard_empty", ToastUtil.TYPE_WARN);
			return;
		} else if (!result.equals("1")) {
			ToastUtil.showRes("gallerel_tip_idcard_format", ToastUtil.TYPE_WARN);
			return;
		}

		JSONObject jo = new JSONObject();
		try {
			jo.put("realName", name);
			jo.put("idCard", code);
			argsJo.put("realNameVerify", jo);
			
			doCanclelled(argsJo);
		} catch (JSONException e) {
			LogUtil.errorDB(TAG, e);
		}
	}

	private void doNextPwd(JSONObject argsJo) {
		String pwd;
		pwd = gallerel_edit_password_old.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showRes("gallerel_password_edit_hint", ToastUtil.TYPE_WARN);
			return;
		}

		JSONObject jo = new JSONObject();
		try {
			// Only the MD5 hash of the typed password is sent, under loginPwd; an empty password
			// is rejected before hashing.
			jo.put("loginPwd", DxUtil.getMD5Str(pwd));
			argsJo.put("loginPwdVerify", jo);
			
			doCanclelled(argsJo);
		} catch (JSONException e) {
			LogUtil.errorDB(TAG, e);
		}
	}
	
	private void doCanclelled(JSONObject argsJo) {
		// Throttles repeat submissions under the key doCancellation. If the check fails the call
		// is dropped with no message; otherwise the send time is recorded before the request.
		if (!UxUtil.checkSendModelEnabled("doCancellation")) {
			return;
		}
		UxUtil.setSendModelTime("doCancellation");		

		// The loading indicator stays up until one of the callbacks removes it.
		UIUtil.showLoading(CanclelledActivity.this);
		Extend.getInstance().callFunction("commom", "doCancellation", argsJo,
				new Notifier() {
					@Override
					public void onSuccess(String flag) {
						UIUtil.removeLoading();
						
						// The throttle key is cleared on both success and failure, so after a
						// failed attempt the user can submit again right away.
						UxUtil.clearSendModelTime("doCancellation");	

						ToastUtil.showRes("gallerel_cancelled_account_tips_succ", ToastUtil.TYPE_WARN);
						// This screen finishes first, then every SDK base activity is closed and
						// the user is logged out.
						finish();
						DxSdk.getInstance().finishAllBaseActivity();
						DxSdk.getInstance().doLogout();
					}

					@Override
					public void onFailed(ErrorInfo info) {
						UIUtil.removeLoading();
						UxUtil.clearSendModelTime("doCancellation");
						
						// The failure ErrorInfo is handed on unchanged, with this activity and
						// true, and this screen stays open for another try.
						DxSdk.getInstance().ShowTokenInvalid(CanclelledActivity.this, info, true);
					}
				});
	}
	
	private void doNext() {
		LogUtil.i(TAG, "verifyMethod: " + accountStatus);

		JSONObject argsJo = new JSONObject();
		try {
			// verifyMethod is the accountStatus number itself, and the matching verification
			// object is added by the helper before the send.
			argsJo.put("verifyMethod", accountStatus);
			if(accountStatus == 1) {
				// 绑定了手机
				doNextMobile(argsJo);
			} else if(accountStatus == 2) {
				doNextRealName(argsJo);
			} else if(accountStatus == 3) {
				// 密码验证
				doNextPwd(argsJo);
			} else {
				// 直接注销
				doCanclelled(argsJo);
			}
		} catch (JSONException e) {
			LogUtil.errorDB(TAG, e);
		}
	}
}
