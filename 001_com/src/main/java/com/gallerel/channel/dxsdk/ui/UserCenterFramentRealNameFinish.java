/*
 * Displays a finished real-name record: UID, name and ID number. newInstance packs these values
 * into the fragment arguments, onCreate reads them back, and initView then writes them into the
 * text views.
 */
package com.gallerel.channel.dxsdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallerel.util.ResUtil;

public class UserCenterFramentRealNameFinish extends UserCenterBaseFrament {
	private String realName;
	private String idCard;
	private long uid;

	@Override
	protected int getLayout() {
		return ResUtil.getLayout("gallerel_center_realname_finish");
	}

	/**
	 * Arguments are restored when Android recreates a fragment, so the values go into the Bundle
	 * rather than straight into fields.
	 */
	public static UserCenterFramentRealNameFinish newInstance(String idCard,String realName,long uid) {
		UserCenterFramentRealNameFinish frament = new UserCenterFramentRealNameFinish();
		Bundle args = new Bundle();
		args.putLong("uid", uid);
		args.putString("realName", realName);
		args.putString("idCard", idCard);
		frament.setArguments(args);
		return frament;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments, the fields keep Java defaults: null strings, which print as "null",
		// and uid 0. With arguments, a missing key gives "" or -1.
		if (args != null) {
			idCard =  args.getString("idCard", "");
			realName =  args.getString("realName", "");
			uid = args.getLong("uid", -1);
		}
	}


	@Override
	protected void initView() {
		UserCenterTitleView title = (UserCenterTitleView) getView()
				.findViewById(ResUtil.getId("gallerel_title_view"));
		title.setTitle(ResUtil.getString("gallerel_realname_title"));
		TextView gallerel_uid = (TextView) getView().findViewById(ResUtil.getId("gallerel_realname_uid"));
		TextView gallerel_name = (TextView) getView().findViewById(ResUtil.getId("gallerel_realname_name"));
		TextView gallerel_card = (TextView) getView().findViewById(ResUtil.getId("gallerel_realname_card"));

		bindClick("gallerel_back");
		gallerel_uid.setText("UID： "+uid);
		// Labels come from string resources and the values are appended directly, so any spacing
		// has to come from the resource text.
		gallerel_name.setText(ResUtil.getString("gallerel_realname_name")+realName);
		gallerel_card.setText(ResUtil.getString("gallerel_realname_card")+idCard);
	}

	@Override
	protected void updateView() {

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == ResUtil.getId("gallerel_update_mobile")) {

		} else if (vid == ResUtil.getId("gallerel_back")) {
			if (mMainView != null) {
				mMainView.removeFrame(this);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
