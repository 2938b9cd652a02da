/*
 * Shows the real-name verification screen inside the user center, where the user either types a
 * name and ID number or goes through the alipay extension. Manual entry runs through doNext: local
 * checks, then a rate gate keyed by method name, then the "commom" extension's doRealName call,
 * whose success callback closes the frame. The alipay path chains three asynchronous calls:
 * getRequestBuilder yields authInfo, authV2 hands it to the alipay module, and getIdentityConfirm
 * turns the returned info into data for RealNameConfirmActivity. The frame also removes itself
 * when MSG_CLOSE_REALNAME arrives or back is tapped.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gallerel.common.RequestCode;
import com.gallerel.common.MsgController;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.activity.RealNameConfirmActivity;
import com.gallerel.channel.dxsdk.util.IDCardUtil;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

public class UserCenterFramentRealName extends UserCenterBaseFrament{
	/**
	 * Read in doNext and assigned only in initView, so they stay null until the view has been
	 * built.
	 */
	EditText gallerel_edit_name;
	EditText gallerel_edit_code;

	@Override
	protected int getLayout() {
		return ResUtil.getLayout("gallerel_center_realname");
	}

	@Override
	protected void initView() {
		bindClick("gallerel_next");
		bindClick("gallerel_back");
		bindClick("gallerel_zfb");

		UserCenterTitleView title = (UserCenterTitleView) getView()
				.findViewById(ResUtil.getId("gallerel_title_view"));
		title.setTitle(ResUtil.getString("gallerel_realname_title"));
		gallerel_edit_name = (EditText) getView().findViewById(
				ResUtil.getId("gallerel_edit_name"));
		gallerel_edit_code = (EditText) getView().findViewById(
				ResUtil.getId("gallerel_edit_code"));

		LinearLayout zfb = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_zfb"));
		Button btnNext = (Button) getView().findViewById(ResUtil.getId("gallerel_next"));
		// When the switch is off the entry is hidden and the next button's left margin is set to
		// 0; the cast needs the button's layout params to extend MarginLayoutParams.
		boolean zfbSw = getZfbSw();
		// A layout without the gallerel_zfb view skips both branches and leaves the button
		// untouched.
		if(zfb != null) {
			if(!zfbSw) {
				zfb.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams li = (ViewGroup.MarginLayoutParams)btnNext.getLayoutParams();
				li.leftMargin = 0;
				btnNext.setLayoutParams(li);
			}else {
				zfb.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void updateView() {
	}

	@Override
	public void doMsg(int msgId, Object obj) {
		super.doMsg(msgId, obj);
		if (msgId == MsgController.MSG_CLOSE_REALNAME) {
			if (mMainView != null) {
				mMainView.removeFrame(this);
			}
		}
	}

	/**
	 * Returns true only when the alipay extension is present and the sdkconfig "alipayAuth" value
	 * is true; any throw, including a null result failing the boolean unboxing cast, leaves the
	 * result false.
	 */
	private boolean getZfbSw(){
	    boolean zfb = false;
		try {
			boolean supportZFB = Extend.getInstance().isSupport("alipay");
			boolean alipayAuth = (boolean) Extend.getInstance().callFunction("sdkconfig", "alipayAuth");

			zfb = supportZFB && alipayAuth;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return zfb;
	}

	/**
	 * The name is checked first, then the ID. An empty validator result and any other result
	 * except "1" show different warnings, so only "1" lets the request go ahead. The ID text is
	 * not trimmed, while the name is.
	 */
	private void doNext() {
		String idCardNum = gallerel_edit_code.getText().toString();
		String valid = IDCardUtil.IDCardValidate(idCardNum);

		String inputName = gallerel_edit_name.getText().toString().trim();
		if (TextUtils.isEmpty(inputName)) {
			ToastUtil.showRes("gallerel_tip_name_format", ToastUtil.TYPE_WARN);
			return;
		}

		if(TextUtils.isEmpty(valid)) {
			ToastUtil.showRes("gallerel_tip_idcard_empty", ToastUtil.TYPE_WARN);
			return;
		}

		if (!valid.equals("1")) {
			ToastUtil.showRes("gallerel_tip_idcard_format", ToastUtil.TYPE_WARN);
			return;
		}

		String method = "doRealName";
		// The check and set on the same method key make a repeat tap inside the gate's window
		// return silently. Both callbacks clear the key, so a retry is allowed as soon as a reply
		// arrives.
		if (!UxUtil.checkSendModelEnabled(method)) {
			return; //处于防刷状态
		}
		UxUtil.setSendModelTime(method);

		showLoading();
		// The ID number is passed before the name.
		Extend.getInstance().callFunction("commom", method, idCardNum, inputName, new Notifier() {
			@Override
			public void onSuccess(String result) {
				hideLoading();
				UxUtil.clearSendModelTime(method);
				ToastUtil.showRes("gallerel_tip_realnamesucc", ToastUtil.TYPE_OK);
				if (mMainView != null) {
					mMainView.removeFrame(UserCenterFramentRealName.this);
				}
			}
			@Override
			public void onFailed(ErrorInfo errInfo) {
				hideLoading();
				UxUtil.clearSendModelTime(method);
				// On failure the frame stays open and the error goes to the DxSdk handler in its
				// three-argument form.
				DxSdk.getInstance().ShowTokenInvalid(getActivity(),errInfo,true);
			}
		});
	}

	//第二步获取支付宝授权后的info
	private void getIdentityConfirm(final String userIdStr){
		// Takes the string that authV2 reported and asks the commom module for identity data, with
		// type 1. The reply is passed unparsed as the "data" extra with showType 2. Its result
		// returns to the host activity under RequestCode.RealName, not to this frame.
		String logStr = "请求授权信息";
		LogUtil.i(TAG, logStr);
		UIUtil.showLoading();
		String method = "getIdentityConfirm";
		Extend.getInstance().callFunction("commom",method,1,userIdStr, new Notifier() {
			@Override
			public void onSuccess(String data) {
				UIUtil.removeLoading();
				LogUtil.i(TAG, "info: "+data);
				Intent intent = new Intent(getActivity(), RealNameConfirmActivity.class);
				intent.putExtra("showType", 2);
				intent.putExtra("data", data);
				getActivity().startActivityForResult(intent, RequestCode.RealName);

			}

			@Override
			public void onFailed(ErrorInfo errInfo) {
				UIUtil.removeLoading();
				// Uses the four-argument form of ShowTokenInvalid with false as the last flag,
				// unlike doNext.
				DxSdk.getInstance().ShowTokenInvalid(getActivity(),errInfo,true,false);
			}

		});

	}

	//第一步支付宝授权
	private void authV2(final String authInfo) {
		// No loading indicator is shown here, because doZfbAuth removed its own before calling
		// this. Success passes the info straight to getIdentityConfirm, and failure only shows a
		// toast.
		String method = "authV2";
		Extend.getInstance().callFunction("alipay", method, authInfo, new Notifier() {

			@Override
			public void onSuccess(String info) {//授权成功
				LogUtil.i(TAG, "支付宝授权成功");
				getIdentityConfirm(info);
			}

			@Override
			public void onFailed(ErrorInfo error) { //授权失败
				LogUtil.e(TAG, "支付宝授权失败");
				ToastUtil.show(error);
			}

		});
	}

	//主动触发支付宝进行第一步认证
	private void doZfbAuth() {
		// When the alipay module is missing, a failure is reported with code "1706" and the method
		// stops before the rate gate is touched.
		String log = "支付宝认证";
		LogUtil.i(TAG, log);
		boolean exist = Extend.getInstance().isSupport("alipay");
		if(!exist){
			ToastUtil.show("支付宝组件获取失败");
			String method = "reportCollection4FailEx";
			Extend.getInstance().callFunction("commom", method, "1706","组件获取失败");
			return;
		}

        String method = "doZfbAuth";
		// A blocked tap is reported as a failure. A passing one records the time and reports
		// success before any request starts.
		if (!UxUtil.checkSendModelEnabled(method)) {
            String method1 = "reportCollection4FailEx";
            Extend.getInstance().callFunction("commom", method1, "1706","频繁点击");
			return; //处于防刷状态
		}
		UxUtil.setSendModelTime(method);
        method = "reportCollection4Succ";
		Extend.getInstance().callFunction("commom", method, "1706");

		UIUtil.showLoading();
		String method1 = "getRequestBuilder";
		// The reply must be JSON with an "authInfo" field; optString yields "" when the field is
		// absent, and that still goes to authV2. A parse error is only printed, which ends the
		// flow.
		Extend.getInstance().callFunction("commom", method1, 1, null, new Notifier() {
			@Override
			public void onSuccess(String str) {
				LogUtil.i(TAG, "获取authInfo成功");
				UIUtil.removeLoading();
				try {
					JSONObject json = new JSONObject(str);
					String authInfo = json.optString("authInfo");
					authV2(authInfo);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailed(ErrorInfo error) {
				LogUtil.e(TAG, "获取authInfo失败");
				UIUtil.removeLoading();
				DxSdk.getInstance().ShowTokenInvalid(getActivity(),error,true,false);
				return;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each click compares the view ID with fresh ResUtil lookups by name rather than with
		// stored constants.
		int vid = v.getId();
		if (vid == ResUtil.getId("gallerel_next")) {
			doNext();
		}else if(vid == ResUtil.getId("gallerel_zfb")){
			doZfbAuth();
		}else if (vid == ResUtil.getId("gallerel_back")) {
			if (mMainView != null) {
				mMainView.removeFrame(this);
			}
		}
	}

}
