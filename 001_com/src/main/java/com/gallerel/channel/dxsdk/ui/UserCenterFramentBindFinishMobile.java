/*
 * Shows the UID and the masked mobile number once a number is bound, and offers a button to change
 * it. newInstance stores the number and UID as arguments, onCreate reads them back, and initView
 * shows them. The change button opens UserCenterFramentUpdateMobile with the number currently
 * held. doMsg can replace that number after initView has run.
 */
package com.gallerel.channel.dxsdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gallerel.common.MsgController;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

/**
 * 修改(绑定)手机成功
 * 
 */
public class UserCenterFramentBindFinishMobile extends
		UserCenterBaseFrament {
	/**
	 * Read from the arguments in onCreate. It is -1 when no "uid" was stored.
	 */
	private long uid;
	/**
	 * Set from the arguments and possibly replaced in doMsg. This is the number passed to the
	 * update screen.
	 */
	private String mobile;
	/**
	 * Kept as a field so doMsg can refresh it. It stays null until initView runs.
	 */
	TextView gallerel_mobile;
	@Override
	protected int getLayout() {
		return ResUtil
				.getLayout("gallerel_center_bindmobile_finish");
	}

	/*
	 * 带参创建实例
	 */
	public static UserCenterFramentBindFinishMobile newInstance(String mobile, long uid) {
		UserCenterFramentBindFinishMobile myFragment = new UserCenterFramentBindFinishMobile();
		// The keys "uid" and "mobile" must match the ones onCreate reads.
		Bundle bundle = new Bundle();
		bundle.putLong("uid", uid);
		bundle.putString("mobile", mobile);
		myFragment.setArguments(bundle);
		return myFragment;
	}
	
	@Override
	public void doMsg(int what, Object object){
		 super.doMsg(what,object);
		 // On message 12 the shown number is reloaded from the login user's "mobileNumber". This
		 // is skipped until initView has set gallerel_mobile.
		 if(what == MsgController.MSG_UPDATE_BIND_MOBILE&&gallerel_mobile!=null){
			try {
				String loginUserStr = (String) Extend.getInstance().callFunction(
						"account", "getLoginUserStr");
				// An empty login-user string leaves the current number and text unchanged.
				if (!TextUtils.isEmpty(loginUserStr)) {
					LogUtil.i(TAG,loginUserStr);
					JSONObject loginUser = new JSONObject(loginUserStr);
					// optString yields "" when the key is absent, so an empty masked value would
					// then be shown.
					mobile=loginUser.optString("mobileNumber");
					LogUtil.i(TAG,"mobile: "+mobile);	
					gallerel_mobile.setText(
							UxUtil.maskPhoneNumber(mobile));
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		 }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			// Defaults to "" when no number was passed.
			mobile = bundle.getString("mobile", "");
			uid=bundle.getLong("uid",-1L);
		}	
	}
	
	@Override
	protected void initView() {
		TextView gallerel_uid = (TextView) getView().findViewById(
				ResUtil.getId("gallerel_realname_uid"));
		gallerel_mobile = (TextView) getView().findViewById(
				ResUtil.getId("gallerel_mobile"));
		TextView gallerel_update_mobile = (TextView) getView().findViewById(
				ResUtil.getId("gallerel_update_mobile"));
		
		String titleStr = ResUtil.getString("gallerel_bind_mobile");
		UserCenterTitleView titleView = (UserCenterTitleView) getView().findViewById(
				ResUtil.getId("gallerel_title_view"));
		titleView.setTitle(titleStr);
		gallerel_uid.setText("UID： "+uid);
		// Shows the number from the arguments. Later changes arrive through doMsg.
		gallerel_mobile.setText(UxUtil.maskPhoneNumber(mobile));
				
		bindClick("gallerel_back");
		bindClick("gallerel_update_mobile");
	}

	@Override
	public void onClick(View view) {
		int id=view.getId();
		if(id==ResUtil.getId("gallerel_update_mobile")){
			// Passes the current number, which may have been refreshed by doMsg.
			if (mMainView != null)
				mMainView.addFrame(UserCenterFramentUpdateMobile
                        .newInstance(mobile));	
		}else if (id== ResUtil.getId("gallerel_back")) {
				if (mMainView != null)
					mMainView.removeFrame(this);
		}	
	}
	@Override
	protected void updateView() {
	}
}
