/*
 * Takes an inheritance code and asks the "commom" functions to create a sub account from it,
 * showing a loading view while it waits. A success hands control to DxSdk.doMigrateSucc. Two
 * failure codes send the user back to a fresh login, and any other failure is shown as a toast.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.KFActivity;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

public class MigrateBActivity extends BaseActivity implements View.OnClickListener {

	private EditText gallerel_inheritance_code;

	@Override
	public void initView() {
		setContentView(ResUtil.getLayout("gallerel_migrate_layout2"));

		isCanBack = false;

		gallerel_inheritance_code = (EditText) findViewById(ResUtil.getId("gallerel_inheritance_code"));

		TitleLayoutView titleLayoutView = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
		titleLayoutView.setStatus(false, false, false, false, ResUtil.getString("gallerel_migrate_desc5"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (ResUtil.getId("gallerel_service") == id) {
			startActivity(new Intent(this, KFActivity.class));
		} else if (ResUtil.getId("gallerel_migrate_ok") == id) {
			doNext();
		}
	}

	private void doNext() {

		String inheritcode = gallerel_inheritance_code.getText().toString().trim();
		// Blank or space-only input shows a tip and sends no request.
		if (TextUtils.isEmpty(inheritcode)) {
			ToastUtil.showRes("gallerel_migrate_input_tips");
			return;
		}

		UIUtil.showLoading(this);
		// This timing mark is cleared in both callbacks, and so is the loading view, so neither is
		// left behind whether the request succeeds or fails.
		UxUtil.setSendModelTime("createSubAccount");

		Notifier notifier = new Notifier() {
			@Override
			public void onSuccess(String data) {
				UIUtil.removeLoading();
				UxUtil.clearSendModelTime("createSubAccount");
				LogUtil.i(TAG, "迁移成功");
				DxSdk.getInstance().doMigrateSucc();
			}

			@Override
			public void onFailed(ErrorInfo error) {
				UIUtil.removeLoading();
				UxUtil.clearSendModelTime("createSubAccount");
				// Either of these codes closes all base activities, turns off quick cache and
				// restarts login, skipping the error toast.
				if (error.getCode().equals("20004") || error.getCode().equals(ErrorCode.UN_LOGIN.getCode())) {
					DxSdk.getInstance().finishAllBaseActivity();
					DxSdk.getInstance().setEnableQuickCache(false);
					DxSdk.getInstance().login();
					return;
				}

				ToastUtil.show(error);
			}
		};
		
		Extend.getInstance().callFunction("commom", "createSubAccountByInheritcode", inheritcode, notifier);
	}

	@Override
	protected void saveBackData() {

	}

}
