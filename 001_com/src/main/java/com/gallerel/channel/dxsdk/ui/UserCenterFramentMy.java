/*
 * Builds the account page of the user center from the logged-in user's JSON record, and sends taps
 * on its rows to follow-up screens. initView looks up the views and paints them once through
 * updateView. It then asks the extension layer to request player info: on success it repaints, and
 * on failure it passes the error to DxSdk's token-invalid handler. updateView reads the user
 * string once and hands the same JSONObject, which may be null, to each update helper; each helper
 * catches its own errors, so one failing section does not stop the rest. Navigation depends on
 * DxSdk.isLandscape(): landscape pushes fragments onto mMainView, while portrait starts activities
 * from UXImpl's current activity.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.activity.BindMobileActivity;
import com.gallerel.channel.dxsdk.activity.BindMobileFinishActivity;
import com.gallerel.channel.dxsdk.activity.RealNameActivity;
import com.gallerel.channel.dxsdk.activity.RealNameFinishActivity;
import com.gallerel.channel.dxsdk.activity.UpdatePwdActivity;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

public class UserCenterFramentMy extends UserCenterBaseFrament {

	TextView	gallerel_bind_mobile;
	TextView	gallerel_bind_wechat;
	TextView	gallerel_reaalname;
	LinearLayout gallerel_bindmobile_layout;
	LinearLayout gallerel_wx_layout;
	LinearLayout gallerel_reaalname_laypout;
	LinearLayout gallerel_update_pwd;
	LinearLayout gallerel_account_layout;

	private MyImageView gallerel_head;
	private TextView gallerel_userid;
	private TextView gallerel_username;
	private TextView gallerel_login_account;

	@Override
	protected int getLayout() {
		return ResUtil.getLayout("gallerel_center_main_a");
	}

	@Override
	protected void initView() {

		// Of these six ids, onClick below handles update_pwd, back, head and bill; the mobile and
		// real-name rows get their own listeners in updateMobileInfo and updateRealNameInfo.
		bindClick("gallerel_bindmobile_layout");
		bindClick("gallerel_reaalname_laypout");
		bindClick("gallerel_update_pwd");
		bindClick("gallerel_bill");
		bindClick("gallerel_back");
		bindClick("gallerel_head");

		gallerel_reaalname_laypout = (LinearLayout) this.getView().findViewById(ResUtil.getId("gallerel_reaalname_laypout"));
		gallerel_account_layout = (LinearLayout) this.getView().findViewById(ResUtil.getId("gallerel_account_layout"));

		gallerel_username = (TextView) this.getView().findViewById(ResUtil.getId("gallerel_username"));
		gallerel_userid = (TextView) this.getView().findViewById(ResUtil.getId("gallerel_userid"));
		gallerel_login_account = (TextView) this.getView().findViewById(ResUtil.getId("gallerel_login_account"));

		gallerel_head = (MyImageView) this.getView().findViewById(ResUtil.getId("gallerel_head"));
		gallerel_head.setRound(false);

		gallerel_bind_mobile = (TextView) this.getView().findViewById(ResUtil.getId("gallerel_bind_mobile"));
		gallerel_bind_wechat = (TextView) this.getView().findViewById(ResUtil.getId("gallerel_bind_wechat"));

		gallerel_reaalname = (TextView) this.getView().findViewById(ResUtil.getId("gallerel_reaalname"));
		gallerel_wx_layout = (LinearLayout) this.getView().findViewById(ResUtil.getId("gallerel_wx_layout"));
		gallerel_update_pwd = (LinearLayout) this.getView().findViewById(ResUtil.getId("gallerel_update_pwd"));

		gallerel_bindmobile_layout = (LinearLayout) this.getView().findViewById(ResUtil.getId("gallerel_bindmobile_layout"));

		LogUtil.i(TAG, "initView...." + gallerel_bind_mobile);
		// This must come after every lookup above, because the update helpers dereference these
		// fields directly.
		updateView();

		// The success callback repaints from whatever getUser returns at that moment, so fresh
		// data shows only if the request updates the stored login user string.
		Extend.getInstance().callFunction("commom", "requestPlayInfo", new Notifier(){
			@Override
			public void onSuccess(String message) {
				updateView();
			}
			@Override
			public void onFailed(ErrorInfo info) {
				DxSdk.getInstance().ShowTokenInvalid(getActivity(), info, true);
			}
    	});
	}

	/**
	 * Defaults to true, which shows the real-name row; only a config value of 3 hides it. A
	 * failing lookup keeps true, including a null result that throws while being unboxed to int.
	 */
	private boolean getSwRealName(){
		boolean flag = true;
		try{
			int realNameSwitch = (Integer)Extend.getInstance().callFunction("sdkconfig", "realNameSwitch");
		    if(realNameSwitch==3){
			    flag = false;
		    }
		} catch(Throwable e){
            e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Returns null when the stored string is null, empty or not valid JSON; every helper treats
	 * null as "no user" and falls back to its defaults.
	 */
	private JSONObject getUser() {
		JSONObject jsonObject = null;
		try {
			String user = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
			if(!TextUtils.isEmpty(user)) {
				LogUtil.i(TAG, user);
				jsonObject = new JSONObject(user);
			}
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
		return jsonObject;
	}

	/**
	 * With a null record the page shows an empty nickname and "UID: -1"; a record without a uid
	 * key shows "UID: 0", because optLong defaults to 0. If the launchType or sub-account lookup
	 * throws, the nickname and UID lines are not set at all, since they share the same try block.
	 */
	private void updateAccountInfo(JSONObject jsonObject) {
		String nickName = "";
		long uid = -1;
		if(jsonObject != null){
			nickName =   jsonObject.optString("nickName");
			uid = jsonObject.optLong("uid");
		}
		try {
			int launchType = (Integer) Extend.getInstance().callFunction("sdkconfig", "launchType");
			// Launch types 1 and 2 hide the whole account row; any other value shows both the row
			// and the login-account text.
			if (launchType==1 || launchType==2) {
				gallerel_account_layout.setVisibility(View.GONE);
			} else {
				gallerel_login_account.setVisibility(View.VISIBLE);
				gallerel_account_layout.setVisibility(View.VISIBLE);
			}
			String subAccountName = (String) Extend.getInstance().callFunction("account", "getSubAccountName");
			gallerel_login_account.setText(subAccountName);

			gallerel_username.setText(nickName);
			String userId = "UID: " + uid;
			gallerel_userid.setText(userId);
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
	}

	/**
	 * With a null record, loginType stays -1, and a record lacking the key yields 0 from optInt;
	 * either value hides the row in the check below.
	 */
	private void updateMobileInfo(JSONObject jsonObject) {
		long uid = -1;
		String mobile = "";
		int loginType = -1;
		if(jsonObject != null){
			uid =   jsonObject.optLong("uid");
		}
		if(jsonObject != null){
			mobile =   jsonObject.optString("mobileNumber");
		}
		if(jsonObject != null){
			loginType =   jsonObject.optInt("loginType");
		}
		try {
			// An empty number shows the "none" string resource, while a stored number is shown
			// masked through UxUtil.maskPhoneNumber.
			if (TextUtils.isEmpty(mobile)) {
				gallerel_bind_mobile.setText(ResUtil.getString("gallerel_bind_none"));
				gallerel_bindmobile_layout.setClickable(true);
			} else {
				gallerel_bind_mobile.setText(UxUtil.maskPhoneNumber(mobile));
				gallerel_bindmobile_layout.setClickable(false);
			}

			// Only login types 1, 2, 3 and 7 show the bind-mobile row.
			if (loginType == 1 || loginType == 2 || loginType == 3 || loginType == 7) {
				gallerel_bindmobile_layout.setVisibility(View.VISIBLE);
			} else {
				gallerel_bindmobile_layout.setVisibility(View.GONE);
			}
			// The final copies are captured by the listener, so a click acts on the values from
			// the most recent repaint; each updateView installs a new listener that replaces the
			// old one.
			final String finalMobile = mobile;
			final long finalUid = uid;
			gallerel_bindmobile_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// In landscape with no number, this pushes the bind fragment; with a number,
					// it pushes the finish fragment built from the number and uid. Nothing happens
					// if mMainView is null. Portrait instead starts the matching activity, passing
					// "uid" and "mobile" extras only to the finish screen.
					if (DxSdk.getInstance().isLandscape()) {
						if (mMainView != null) {
							if (TextUtils.isEmpty(finalMobile)) {
								UserCenterFramentBindMobile frament = new UserCenterFramentBindMobile();
								mMainView.addFrame(frament);
							} else {
								UserCenterFramentBindFinishMobile frament = UserCenterFramentBindFinishMobile.newInstance(finalMobile,
										finalUid);
								mMainView.addFrame(frament);
							}
						}
					} else {
						if (TextUtils.isEmpty(finalMobile)) {
							Intent intent = new Intent(UXImpl.getInstance().getActivity(), BindMobileActivity.class);
							UXImpl.getInstance().getActivity().startActivity(intent);
						} else {
							Intent intent = new Intent(UXImpl.getInstance().getActivity(), BindMobileFinishActivity.class);
							intent.putExtra("uid", finalUid);
							intent.putExtra("mobile", finalMobile);
							UXImpl.getInstance().getActivity().startActivity(intent);
						}

					}
				}
			});
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
	}

	/**
	 * When the switch reads 3, the row is hidden and no click listener is installed for it.
	 */
	private void updateRealNameInfo(JSONObject jsonObject) {
		try {
			boolean flag = getSwRealName();
			if (!flag) {
				gallerel_reaalname_laypout.setVisibility(View.GONE);
			} else {
				gallerel_reaalname_laypout.setVisibility(View.VISIBLE);

				boolean isCertification = false;
				String realName = "";
				String idCard = "";
				long uid = -1;
				// Each field keeps its default when the record is null, so an absent user reads as
				// not certified, with uid -1.
				if(jsonObject != null){
					isCertification =   jsonObject.optBoolean("isCertification");
				}
				if(jsonObject != null){
					realName =   jsonObject.optString("realName");
				}
				if(jsonObject != null){
					idCard =   jsonObject.optString("idCard");
				}
				if(jsonObject != null){
					uid =   jsonObject.optLong("uid");
				}

				String realText = "";
				if (isCertification) {
					realText = ResUtil.getString("gallerel_bind_idcard_over");
	
				} else {
					realText = ResUtil.getString("gallerel_bind_idcard_none");
				}
				gallerel_reaalname.setText(realText);
	
				final String finalRealName = realName;
				final String finalIdCard = idCard;
				final boolean finalIsCertification = isCertification;
				final long finalUid = uid;
				gallerel_reaalname_laypout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Uncertified users get the real-name entry screen and certified users get
						// the finish screen. In landscape the finish fragment receives the id
						// card, name and uid; in portrait the finish activity gets no extras, and
						// the entry activity gets showType 2.
						if (DxSdk.getInstance().isLandscape()) {
							if (mMainView != null) {
								if (!finalIsCertification) {
									UserCenterFramentRealName frament = new UserCenterFramentRealName();
									mMainView.addFrame(frament);
								} else {
									UserCenterFramentRealNameFinish frament = UserCenterFramentRealNameFinish.newInstance(
											finalIdCard, finalRealName, finalUid);
									mMainView.addFrame(frament);
								}
	
							}
	
						} else {
							if (!finalIsCertification) {
								Intent realNameActivity = new Intent(UXImpl.getInstance().getActivity(),
										RealNameActivity.class);
								realNameActivity.putExtra("showType", 2);
								UXImpl.getInstance().getActivity().startActivity(realNameActivity);
							} else {
								Intent realNameFinish = new Intent(UXImpl.getInstance().getActivity(),
										RealNameFinishActivity.class);
								UXImpl.getInstance().getActivity().startActivity(realNameFinish);
							}
						}
					}
				});
			}
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
	}

	/**
	 * isBindWx can only be true when jsonObject is non-null, so the else branch can read
	 * weChatName without its own null check.
	 */
	private void updateWxInfo(JSONObject jsonObject) {
		try {
			boolean isBindWx = false;
			if(jsonObject != null){
				isBindWx =   jsonObject.optBoolean("isBindWeChat");
			}
			if (!isBindWx) {
				gallerel_wx_layout.setVisibility(View.GONE);
			} else {
				String weChatName = "";
				weChatName = jsonObject.optString("weChatName");				
				gallerel_bind_wechat.setText(weChatName);
				gallerel_wx_layout.setVisibility(View.VISIBLE);
			}
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
	}

	/**
	 * The password row is visible only for a non-visitor whose loginType is 1. For example,
	 * isVisitor true with loginType 1 hides it, and isVisitor false with loginType 3 also hides
	 * it.
	 */
	private void updatePwdInfo(JSONObject jsonObject) {
		try {
			boolean isVisitor = false;
			if(jsonObject != null){
				isVisitor =   jsonObject.optBoolean("isVisitor");
			}
			int loginType = -1;
			if(jsonObject != null){
				loginType =   jsonObject.optInt("loginType");
			}
			if (isVisitor) {
				gallerel_update_pwd.setVisibility(View.GONE);
			} else {
			if (loginType == 1) {
				gallerel_update_pwd.setVisibility(View.VISIBLE);
			} else {
				gallerel_update_pwd.setVisibility(View.GONE);
			}
		}
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
	}

	/**
	 * An empty or missing picture leaves the current image as it is, rather than clearing it.
	 */
	private void updateHeadInfo(JSONObject jsonObject) {
		try {
			String picture = "";
			if(jsonObject != null){
				picture =   jsonObject.optString("picture");
			}
			if (!TextUtils.isEmpty(picture)) {
				gallerel_head.setImageURL(picture);
			}
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
	}

	@Override
	protected void updateView() {
		LogUtil.d(TAG, "updateView");
		JSONObject jsonObject = getUser();
		try {
			updateAccountInfo(jsonObject);
			updateMobileInfo(jsonObject);
			updateRealNameInfo(jsonObject);
			updateWxInfo(jsonObject);
			updatePwdInfo(jsonObject);
			updateHeadInfo(jsonObject);
		} catch (Throwable e) {
			LogUtil.errorDB(TAG, e);
		}
	}


	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == ResUtil.getId("gallerel_update_pwd")) {
			if (DxSdk.getInstance().isLandscape()) {
				if (mMainView != null) {
					UserCenterFramentUpdatePwd frament = new UserCenterFramentUpdatePwd();
					mMainView.addFrame(frament);
				}

			} else {
				Intent intent = new Intent(UXImpl.getInstance().getActivity(), UpdatePwdActivity.class);
				UXImpl.getInstance().getActivity().startActivity(intent);
			}

		} else if (vId == ResUtil.getId("gallerel_back")) {
			if (mMainView != null) {
				mMainView.removeFrame(this);
			}
		} else if (vId == ResUtil.getId("gallerel_head")) {
			if (mMainView != null) {
				UserCenterFramentHead frament = new UserCenterFramentHead();
				mMainView.addFrame(frament);
			}
		} else if (vId == ResUtil.getId("gallerel_bill")) {
			if (mMainView != null) {
				UserCenterFramentBill frament = new UserCenterFramentBill();
				mMainView.addFrame(frament);
			}
		}
	}

}
