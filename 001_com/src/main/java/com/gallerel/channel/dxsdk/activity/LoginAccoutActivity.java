/*
 * Runs the account-and-password login screen: initView builds the form, hides entries according to
 * sdkconfig results, and loads saved password accounts, pre-filling the first one. Picking an
 * entry from the drop-down popup fills the account field and a placeholder password of the stored
 * length, while the stored value waits in passwordSelect; two text watchers drop that selection as
 * soon as the user edits either field. login validates the agreement checkbox and both fields,
 * then hands the account, password and an isMd5 flag to DxSdk.doLogin. A saved account can be
 * deleted after a confirm dialog, and removing the selected one reselects the first remaining
 * account.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gallerel.common.RequestCode;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.entify.LoginSwitchAdapter;
import com.gallerel.channel.dxsdk.ui.CheckBoxPermission;
import com.gallerel.channel.dxsdk.ui.LoginSwitchPop;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.CustomDialog;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 账号登录
 */
public class LoginAccoutActivity extends LoginBaseActivity implements LoginSwitchAdapter.OnItemClickListener,LoginSwitchAdapter.OnDelBtnClickListener {
    private EditText accountEditText;
    private EditText passwordEditText;
    private CheckBoxPermission gallerel_checkread_layout;
    private ImageView gallerel_switch_pull_down;
    private LinearLayout gallerel_account;
    private View gallerel_mask;
    /**
     * Id of the saved account currently filled in; -1 means none, and the watchers treat only
     * values above zero as a selection.
     */
    private long SelectAccount = -1;
    /**
     * Stored password of the selected saved account; when non-empty, the password field holds only
     * a placeholder and login sends this value instead.
     */
    private String passwordSelect = "";
    /**
     * Account text written by updateAccount, compared in the account watcher to tell a user edit
     * from the programmatic fill.
     */
    private String editAccountText = "";
    private LoginSwitchAdapter adapter;
    private LoginSwitchPop loginSwitchPop;

    @Override
    protected void initView() {
        LogUtil.d(TAG, "initView");
        setContentView(ResUtil.getLayout("gallerel_login_account"));
        // The canback extra defaults to false when the starting intent does not carry it.
        isCanBack = getIntent().getBooleanExtra("canback", false);
        TitleLayoutView mTitleLayoutView = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
        mTitleLayoutView.setStatus(isCanBack, isMain, true, false, ResUtil.getString("gallerel_login_way_title_pwd"));
        gallerel_checkread_layout = (CheckBoxPermission) findViewById(ResUtil.getId("gallerel_checkread_layout"));
        gallerel_checkread_layout.setActivity(this);
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1261");

        gallerel_switch_pull_down = (ImageView) findViewById(ResUtil.getId("gallerel_switch_pull_down"));
        gallerel_account = (LinearLayout) findViewById(ResUtil.getId("gallerel_account"));
        gallerel_mask = findViewById(ResUtil.getId("gallerel_mask"));
        // Stays hidden until the saved-account popup opens; the popup's dismiss listener hides it
        // again.
        gallerel_mask.setVisibility(View.GONE);

        View gallerel_regiest = findViewById(ResUtil.getId("gallerel_regiest"));
        try {
            // A null result fails the Boolean unboxing on the next line and lands in the catch,
            // leaving the register entry as laid out.
            Boolean regiestSw = (Boolean) Extend.getInstance().callFunction("sdkconfig", "regisetSw");
            if (!regiestSw) {
                gallerel_regiest.setVisibility(View.GONE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        View gallerel_other_way = findViewById(ResUtil.getId("gallerel_other_way"));

        try {
            List<Integer> loginTypes = (List<Integer>) Extend.getInstance().callFunction("sdkconfig", "getLoginTypes");
            // Hidden only when exactly one login type is configured; a null or longer list keeps
            // it visible, and an exception leaves the layout default.
            if (loginTypes != null && loginTypes.size() == 1) {
                gallerel_other_way.setVisibility(View.GONE);
            } else {
                gallerel_other_way.setVisibility(View.VISIBLE);
            }
        } catch (Throwable throwable) {
            LogUtil.errorDB(TAG, throwable);
        }

        // Applied after the sdkconfig check so that, when isMain is false, the entry is hidden
        // whatever the login types say.
        if (!isMain) {
            gallerel_other_way.setVisibility(View.GONE);
        }
        gallerel_checkread_layout = (CheckBoxPermission) findViewById(ResUtil.getId("gallerel_checkread_layout"));
        gallerel_checkread_layout.setActivity(this);
        accountEditText = (EditText) this.findViewById(ResUtil.getId("gallerel_edit_account"));
        passwordEditText = (EditText) this.findViewById(ResUtil.getId("gallerel_edit_password"));

        UxUtil.setEditTextLeftIcon(accountEditText, "gallerel_flag_account_x", "gallerel_flag_account", "1350");
        UxUtil.setEditTextLeftIcon(passwordEditText, "gallerel_flag_pwd_x", "gallerel_flag_pwd", "1351");

        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtil.i(TAG, "afterTextChanged: " + accountEditText.getText());
                // Editing away from the selected saved account drops its stored password
                if(SelectAccount > 0 && !TextUtils.isEmpty(editAccountText) && !editAccountText.equals(accountEditText.getText().toString())){
                    SelectAccount = -1;
                    // Clearing the password fires the password watcher, but SelectAccount is
                    // already -1 there, so that watcher does nothing further.
                    passwordEditText.setText("");
                    editAccountText = "";
                    passwordSelect = "";
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.i(TAG, "afterTextChanged SelectAccount: " + SelectAccount);
                LogUtil.i(TAG, "afterTextChanged passwordSelect empty: " + TextUtils.isEmpty(passwordSelect));
                LogUtil.i(TAG, "afterTextChanged charSequence length: " + s.length());
                // Any change to the password field while a saved account is selected, even one
                // extra typed character, discards the stored password and empties the field, so
                // the user must type the whole password.
                if(SelectAccount > 0 && !TextUtils.isEmpty(passwordSelect)){
                    LogUtil.i(TAG, "afterTextChanged charSequence length: " + s.length());
                    SelectAccount = -1;
                    passwordSelect = "";
                    // This setText re-enters the watcher, but SelectAccount is already -1, so it
                    // stops after one nested call.
                    passwordEditText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // updateView must run before initAccountChoiceWindow, which hands the filled mAccounts to
        // the adapter; on this first pass adapter is still null, so updateAccount skips its
        // refresh.
        updateView();
        initAccountChoiceWindow();
    }

    /**
     * Saved account ids offered in the popup, filled by updateView; onItemClicked and the delete
     * handlers index it by the row position they receive.
     */
    private List<Long> mAccounts;

    @Override
    protected void saveBackData() {

    }

    private void login() {
        // Each failed check reports the same event code with the shown message and returns before
        // any login call.
        if (!gallerel_checkread_layout.isChecked()) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1301",
                    ResUtil.getString("gallerel_login_read_please"));
            ToastUtil.show(ResUtil.getString("gallerel_login_read_please"), ToastUtil.TYPE_WARN);
            return;
        }
        // Both inputs are trimmed, so a field holding only spaces counts as empty.
        String account = this.accountEditText.getText().toString().trim();
        String password = this.passwordEditText.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1301",
                    ResUtil.getString("gallerel_msg_account_empty"));
            ToastUtil.showRes("gallerel_msg_account_empty", ToastUtil.TYPE_WARN);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1301",
                    ResUtil.getString("gallerel_msg_password_empty"));
            ToastUtil.showRes("gallerel_msg_password_empty", ToastUtil.TYPE_WARN);
            return;
        }

        // A saved account carries its stored (already hashed) password
        boolean isMd5 = false;
        // With a saved account selected, the field holds only the placeholder; for a stored length
        // of 6 it shows "aaaaaa", but the stored string is what is sent, with isMd5 set to true.
        if(!TextUtils.isEmpty(passwordSelect)){
            password = passwordSelect;
            isMd5 = true;
        }

        Bundle data = new Bundle();
        data.putString("account", account);
        data.putString("pwd", password);
        data.putBoolean("isMd5",isMd5);
        // Login type 2 is passed to DxSdk as is; the agreement check runs again inside
        // dologinother.
        dologinother(2, data);
        // Reported right after doLogin returns, independent of what the Notifier callbacks later
        // receive.
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1301");
    }

    private void regiest() {
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1352");
        Intent intent = new Intent(this, RegiestAccountActivity.class);
        startActivityForResult(intent, RequestCode.RegiestAccount);
    }

    private void resetPassword() {
        Intent intent = new Intent(this, ResetPasswordSmsActivity.class);
        startActivityForResult(intent, RequestCode.ResetPasswordSms);
    }

    /**
     * Gates on the agreement checkbox, then forwards to DxSdk.doLogin; onFailed does nothing here
     * and onSuccess only logs.
     */
    private void dologinother(int type, Bundle bundle) {
        if (!gallerel_checkread_layout.isChecked()) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1301",
                    ResUtil.getString("gallerel_login_read_please"));
            ToastUtil.show(ResUtil.getString("gallerel_login_read_please"), ToastUtil.TYPE_WARN);
            return;
        }
        DxSdk.getInstance().doLogin(type, bundle, new Notifier() {
            @Override
            public void onFailed(ErrorInfo error) {
            }

            @Override
            public void onSuccess(String returnParam) {
                LogUtil.i(TAG, "主号登录成功");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId("gallerel_forgetpassword")) {
            resetPassword();
        } else if (v.getId() == ResUtil.getId("gallerel_switch_pull_down")) {
            showAccountChoiceWindow();
        } else if (v.getId() == ResUtil.getId("gallerel_next")) {
            login();
        } else if (v.getId() == ResUtil.getId("gallerel_regiest")) {
            regiest();
        } else if (v.getId() == ResUtil.getId("gallerel_close")) {
            doBack();
        } else if (v.getId() == ResUtil.getId("gallerel_back")) {
            doBack();
        } else if (v.getId() == ResUtil.getId("gallerel_other_way")) {
            Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1311");
            // The other-way screen is opened with canback true and now_way 2.
            Intent i = new Intent(this, LoginOtherWayActivity.class);
            i.putExtra("canback", true);
            i.putExtra("now_way", 2);
            startActivityForResult(i, RequestCode.LoginOtherway);
        } else if(v.getId() == ResUtil.getId("gallerel_kf")){
            DxSdk.getInstance().showKFView();
        }
    }

    private void updateView() {
        mAccounts = new ArrayList<>();
        try {
            // A null list or a failing call lands in the catch, leaving mAccounts empty or holding
            // the ids gathered before the failure.
            List<Long> accounts = (List<Long>) Extend.getInstance().callFunction("account", "getPwdUsers");
            for (int i = 0; i < accounts.size(); i++) {
                String userStr = (String) Extend.getInstance().callFunction("account", "getUserStr", accounts.get(i));
                if (!TextUtils.isEmpty(userStr)) {
                    JSONObject userJson = new JSONObject(userStr);
                    boolean isVisitor = userJson.optBoolean("isVisitor");
                    int loginType = userJson.optInt("loginType");
                    // Only non-visitor users with loginType 1 are listed; missing keys read as
                    // false and 0, so an entry without loginType is skipped.
                    if (!isVisitor && loginType == 1) {
                        mAccounts.add(accounts.get(i));
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtil.errorDB(TAG, throwable);
        }
        // The pull-down arrow shows only when there is an account to pick, and the first kept
        // account is filled in.
        if(mAccounts.size() == 0){
            gallerel_switch_pull_down.setVisibility(View.GONE);
        }else{
            gallerel_switch_pull_down.setVisibility(View.VISIBLE);
            updateAccount(mAccounts.get(0));
        }

        LogUtil.i(TAG, "DDDKKKKK-----mAccounts----" + mAccounts.size());
    }

    private void initAccountChoiceWindow() {
        adapter = new LoginSwitchAdapter(mAccounts, LoginAccoutActivity.this, 1);
        adapter.setOnItemClickListener(this);
        adapter.setOnDelBtnClickListener(this);
        loginSwitchPop = new LoginSwitchPop(LoginAccoutActivity.this);
        loginSwitchPop.setAdatper(adapter);
        gallerel_switch_pull_down.setImageResource(ResUtil.getDrawable("gallerel_down_btn"));
        // Every dismissal, including those from item clicks and deletes, hides the mask that
        // showAccountChoiceWindow shows.
        loginSwitchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                gallerel_switch_pull_down.setImageResource(ResUtil.getDrawable("gallerel_down_btn"));
                gallerel_mask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Selects a saved account: refreshes the popup list, records the id, syncs the arrow with
     * mAccounts, and fills both fields from the stored user JSON.
     */
    private void updateAccount(long account) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.SelectAccount = account;
        if(mAccounts.size() == 0){
            gallerel_switch_pull_down.setVisibility(View.GONE);
        }else{
            gallerel_switch_pull_down.setVisibility(View.VISIBLE);
        }
        // A negative id clears both fields; the password watcher fires with SelectAccount
        // negative, so it resets nothing else.
        if (account < 0) {
            accountEditText.setText("");
            passwordEditText.setText("");
            passwordSelect = "";
            return;
        }
        try {
            String userStr = (String) Extend.getInstance().callFunction("account", "getUserStr", account);
            // An empty user string leaves the fields untouched, while SelectAccount already holds
            // the new id.
            if (!TextUtils.isEmpty(userStr)) {
                JSONObject userJson = new JSONObject(userStr);
                String account1 = userJson.optString("account");

                // Set first, so the account watcher sees the picked account and keeps SelectAccount.
                editAccountText = account1;
                accountEditText.setText(account1);
                accountEditText.setSelection(account1.length());

                String password = userJson.optString("password");
                // A missing passwordLength reads as 0, giving an empty placeholder with the cursor
                // at 0.
                int passwordLength = userJson.optInt("passwordLength");
                StringBuilder resultStringBuilder = new StringBuilder();

                // Placeholder text of the stored password's length
                for (int i = 0; i < passwordLength; i++) {
                    resultStringBuilder.append("a");
                }
                // passwordSelect is emptied before each setText so the password watcher, which
                // fires on these programmatic changes, does not clear the selection; it gets the
                // stored value only after the placeholder is in place.
                passwordSelect = "";
                passwordEditText.setText("");
                String resultString = resultStringBuilder.toString();
                LogUtil.i(TAG, "DDDKKKKK------password---" + passwordLength);
                LogUtil.i(TAG, "DDDKKKKK------resultString---" + resultString);

                passwordEditText.setText(resultString);
                passwordEditText.setSelection(passwordLength);
                passwordSelect = password;
            }
        } catch (Throwable throwable) {
            LogUtil.errorDB(TAG, throwable);
        }
    }

    private void showAccountChoiceWindow() {
        LogUtil.i(TAG, "DDDKKKKK---2------" + mAccounts.size());
        if(mAccounts.size() == 0){
            gallerel_switch_pull_down.setImageResource(ResUtil.getDrawable("gallerel_down_btn"));
        }else{
            gallerel_mask.setVisibility(View.VISIBLE);
            gallerel_switch_pull_down.setImageResource(ResUtil.getDrawable("gallerel_down_btn"));
            loginSwitchPop.setWidth(gallerel_account.getMeasuredWidth());
            // One row per account, using the account field's height as the row height, plus
            // dividers between rows; 3 accounts with 120 px rows and 2 px dividers give 360 + 4 =
            // 364 px.
            int sumHeight = gallerel_account.getMeasuredHeight() * mAccounts.size() + loginSwitchPop.mListView.getDividerHeight() * (mAccounts.size() - 1);
            loginSwitchPop.setHeight(sumHeight);
            loginSwitchPop.setHeight(sumHeight);
            int[] location = new int[2];
            gallerel_account.getLocationOnScreen(location);
            // The -5 matches the y offset given to showAsDropDown below, so dropY is where the
            // popup's top sits; a field top at 800 and height 120 give 915, leaving 1005 px on a
            // 1920 px screen.
            int dropY = location[1] + gallerel_account.getMeasuredHeight() - 5;
            int availableHeight = Resources.getSystem().getDisplayMetrics().heightPixels - dropY;
            // When the content's measured height exceeds the space below the drop point, the popup
            // is cut to that space.
            if (loginSwitchPop.getContentView().getMeasuredHeight() > availableHeight) {
                loginSwitchPop.setHeight(availableHeight);
            }
            loginSwitchPop.showAsDropDown(gallerel_account, 0, -5);
        }

    }

    @Override
    public void onItemClicked(int position) {
        loginSwitchPop.dismiss();
        updateAccount(mAccounts.get(position));
    }

    /**
     * Runs after the confirm dialog; dismisses the popup, then deletes the stored entry for the id
     * at pos.
     */
    private void deleteAccount(int pos){
        loginSwitchPop.dismiss();
        try {
            if(mAccounts.size()>0){
                long account = mAccounts.get(pos);
                // The id leaves mAccounts only when the delete call returns true; a null result
                // fails the boolean unboxing and lands in the catch.
                boolean deletePwdUserSw = (boolean) Extend.getInstance().callFunction("account", "deletePwdUser", account);
                if (deletePwdUserSw) {
                    mAccounts.remove(pos);
                    // Only deleting the selected account changes the form: the first remaining id
                    // is filled in, or with none left both fields are cleared through -1.
                    if(account == SelectAccount){
                        if(mAccounts.size()>0){
                            updateAccount(mAccounts.get(0));
                        }else{
                            updateAccount(-1);
                        }
                    }
                }
            }else{
                ToastUtil.showRes("gallerel_remove_account_msg_err",ToastUtil.TYPE_WARN);
            }
        } catch (Throwable throwable) {
            LogUtil.errorDB(TAG, throwable);
        }
    }

    @Override
    public void onDelBtnClicked(int pos) {
        try {
            if(mAccounts.size()>0){
                long account = mAccounts.get(pos);
                String userStr = (String) Extend.getInstance().callFunction("account", "getUserStr", account);
                if (!TextUtils.isEmpty(userStr)) {
                    JSONObject userJson = new JSONObject(userStr);
                    String account1 = userJson.optString("account");
                    String msg = String.format(ResUtil.getString("gallerel_switch_account_msg_del"),account1);
                    new CustomDialog.Builder(mActivity)
                            .setContent(msg)
                            .setListenerConfirm(new CustomDialog.onClickButton() {
                                @Override
                                public void onClick(View v) {
                                    deleteAccount(pos);
                                }
                            }).setConfirmButtonGray(true)
                            .build()
                            .show();
                }
            }else{
                ToastUtil.showRes("gallerel_remove_account_msg_err",ToastUtil.TYPE_WARN);
            }
        } catch (Throwable throwable) {
            LogUtil.errorDB(TAG, throwable);
        }
    }
}
