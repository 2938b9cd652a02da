/*
 * Base screen for the SDK's pages, which registers each instance with the DxSdk singleton in
 * onCreate and removes it in onDestroy. Subclasses supply initView, run once during onCreate, and
 * saveBackData, run before finish on every back action. Screen transition animations are always
 * replaced with none. When isEnableHideOther is set, resuming a screen hides the content of every
 * other registered activity.
 */
package com.gallerel.channel.dxsdk.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.ui.UxBaseActivity;

public abstract class BaseActivity extends UxBaseActivity implements View.OnClickListener {
	protected boolean isEnableHideOther = false;// 是否需要隐藏其它Activity界面
	protected Activity mActivity;

	abstract protected void initView();

	abstract protected void saveBackData();

	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		DxSdk.getInstance().addBaseActivity(this);
		mActivity = this;
		// Runs after registration and after mActivity is set, so subclass setup can rely on both.
		initView();
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		// Any requested animation is ignored; 0, 0 means no transition.
		super.overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores this screen's own content, which another screen's hiding pass may have set to
		// GONE.
		findViewById(android.R.id.content).setVisibility(View.VISIBLE);
		if (isEnableHideOther) {
			if (DxSdk.getInstance().mActivitys != null && DxSdk.getInstance().mActivitys.size() > 0) {
				for (Activity a : DxSdk.getInstance().mActivitys) {
					if (a != this) {
						a.findViewById(android.R.id.content).setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DxSdk.getInstance().removeBaseActivity(this);
	}

	protected void doBack() {
		saveBackData();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCanBack) {
				doBack();
			}
			// The back key never reaches super, so it closes the screen only through doBack, and
			// only when isCanBack is true.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
