/*
 * Shows a migration prompt whose description text has two phrases coloured in. Continue opens
 * MigrateBActivity and closes this screen. "No more prompts" saves a preference flag and then ends
 * through doMigrateSucc, and close and the back key end through doMigrateSucc without saving it.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.core.UXImpl;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SPUtil;

public class MigrateCActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void initView() {
		setContentView(ResUtil.getLayout("gallerel_migrate_layout3"));

		TitleLayoutView titleLayoutView = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
		titleLayoutView.setStatus(false, false, false, true, ResUtil.getString("gallerel_migrate_prompts"));

		TextView gallerel_desc = (TextView) findViewById(ResUtil.getId("gallerel_desc"));

		String str1 = ResUtil.getString("gallerel_migrate_desc8");
		String str2 = ResUtil.getString("gallerel_migrate_continue");
		String str3 = ResUtil.getString("gallerel_no_more_prompts");

		Spannable wordtoSpan = new SpannableString(str1);
		// str1 must contain str2 and str3. If a phrase is missing, indexOf gives -1 and setSpan
		// throws for the negative start.
		int start = str1.indexOf(str2);
		int end = start + str2.length();
		wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#EE2B47")), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		// The second span reuses start and end and goes onto the same Spannable, so both phrases
		// are coloured in one text.
		start = str1.indexOf(str3);
		end = start + str3.length();
		wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#EE2B47")), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		gallerel_desc.setText(wordtoSpan);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (ResUtil.getId("gallerel_no_more_prompts") == id) {
			// Stores GALLEREL_MIGRATE_NO_PROMPTS as true in the application-wide SPUtil store
			// before leaving, unlike the close path.
			SPUtil.getInstance(UXImpl.getInstance().getApplication()).put("GALLEREL_MIGRATE_NO_PROMPTS", true);
			DxSdk.getInstance().doMigrateSucc();
		} else if (ResUtil.getId("gallerel_migrate_continue") == id) {
			startActivity(new Intent(this, MigrateBActivity.class));
			finish();
		} else if (ResUtil.getId("gallerel_close") == id) {
			DxSdk.getInstance().doMigrateSucc();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DxSdk.getInstance().doMigrateSucc();
			// Back ends the flow through doMigrateSucc and skips super.onKeyDown, so the
			// activity's default back handling does not start from here.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void saveBackData() {

	}

}
