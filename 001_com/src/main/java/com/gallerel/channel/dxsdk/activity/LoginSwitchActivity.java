/*
 * Lists the locally cached accounts, lets the user pick one from a drop-down popup or delete one
 * after confirming, and logs in with the chosen uid through the cache login way. Account data
 * comes from the "account" functions reached through Extend: updateView loads the uid list into
 * mAccounts and the last uid, and updateAccount turns a uid into a display name and icon.
 * SelectAccount holds the chosen uid, or -1 when none is chosen, and doLogin reads it. initView
 * must call updateView before initAccountChoiceWindow, because the adapter is built from
 * mAccounts.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.entify.LoginWay;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.entify.LoginSwitchAdapter;
import com.gallerel.channel.dxsdk.ui.LoginSwitchPop;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.CustomDialog;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 账号选择列表
 */
public class LoginSwitchActivity extends LoginBaseActivity implements LoginSwitchAdapter.OnItemClickListener, LoginSwitchAdapter.OnDelBtnClickListener {

    private LoginSwitchAdapter adapter;

    // 缓存列表
    private List<Long> mAccounts;

    LinearLayout gallerel_account, gallerel_mask;

    ImageView gallerel_flag_icon_account, gallerel_switch_pull_down;

    TextView gallerel_select_name;

    /**
     * -1 means nothing is selected; doLogin refuses any negative value.
     */
    private long SelectAccount = -1;

    private LoginSwitchPop loginSwitchPop;

    @Override
    protected void initView() {
        setContentView(ResUtil.getLayout("gallerel_switch_layout"));

        isCanBack = false;

        gallerel_account = (LinearLayout) findViewById(ResUtil.getId("gallerel_account"));

        gallerel_flag_icon_account = (ImageView) findViewById(ResUtil.getId("gallerel_flag_icon_account"));

        gallerel_select_name = (TextView) findViewById(ResUtil.getId("gallerel_select_name"));

        gallerel_switch_pull_down = (ImageView) findViewById(ResUtil.getId("gallerel_switch_pull_down"));

        gallerel_mask = (LinearLayout) findViewById(ResUtil.getId("gallerel_mask"));
        // The mask stays hidden until the popup opens, and the popup's dismiss listener hides it
        // again.
        gallerel_mask.setVisibility(View.GONE);

        TitleLayoutView titleLayoutView = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
        titleLayoutView.setStatus(false, true, false, false, ResUtil.getString("gallerel_my_account"));

        updateView();

        initAccountChoiceWindow();
    }

    /**
     * Records the uid as the selection, then fills the name label and the login-type icon from the
     * user's JSON string, using the adapter's static helpers. A negative uid clears both. If the
     * JSON string is empty, SelectAccount still changes but the label and icon keep their earlier
     * content.
     */
    private void updateAccount(long account) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        SelectAccount = account;
        if (account < 0) {
            gallerel_select_name.setText("");
            gallerel_flag_icon_account.setVisibility(View.GONE);
            return;
        }

        try {
            String accountstr = (String) Extend.getInstance().callFunction("account", "getUserStr", account);

            if (!TextUtils.isEmpty(accountstr)) {
                JSONObject user = new JSONObject(accountstr);
                gallerel_select_name.setText(LoginSwitchAdapter.getLoginValue(user));
                gallerel_flag_icon_account.setVisibility(View.VISIBLE);
                gallerel_flag_icon_account.setImageResource(LoginSwitchAdapter.getLoginTypeRes(user));
            }

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Starts from an empty list so mAccounts is not null if getUsers throws. A last uid of zero or
     * less leaves SelectAccount at -1. If getLastUserID returns null, unboxing it throws, and the
     * catch only logs the error.
     */
    private void updateView() {

        mAccounts = new ArrayList<>();
        try {
            mAccounts = (List<Long>) Extend.getInstance().callFunction("account", "getUsers");
            long lastuid = (Long) Extend.getInstance().callFunction("account", "getLastUserID");

            if (lastuid > 0) {
                updateAccount(lastuid);
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Removes the user record and the password record. The row leaves mAccounts only when
     * deleteUser returns true. For example, with [A, B, C] and B selected, deleting position 1
     * leaves [A, C], moves the selection to A and resizes the popup to two rows. Deleting the last
     * account clears the selection, turns off quick cache and starts the normal login.
     */
    private void deleteAccount(int position) {
        try {
            if (mAccounts.size() > 0) {
                long uid = mAccounts.get(position);
                boolean res = (boolean) Extend.getInstance().callFunction("account", "deleteUser", uid);
                // The result of deletePwdUser is not checked; only deleteUser's result decides
                // what happens next.
                Extend.getInstance().callFunction("account", "deletePwdUser", uid);
                LogUtil.i(TAG, "deleteUser result-> " + res);
                if (res) {
                    mAccounts.remove(position);
                    long currentUid = SelectAccount;
                    if (mAccounts.size() > 0) {
                        if (uid == currentUid) {
                            updateAccount(mAccounts.get(0));
                        }
                        initPopSize();
                    } else {
                        updateAccount(-1);
                        DxSdk.getInstance().setEnableQuickCache(false);
                        DxSdk.getInstance().login();
                    }
                }
            } else {
                ToastUtil.showRes("gallerel_remove_account_msg_err", ToastUtil.TYPE_WARN);
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * This activity is both the item-click listener and the delete-click listener. Dismissing the
     * popup by any path resets the arrow icon and hides the mask.
     */
    private void initAccountChoiceWindow() {
        adapter = new LoginSwitchAdapter(mAccounts, this);
        adapter.setOnItemClickListener(this);
        adapter.setOnDelBtnClickListener(this);
        loginSwitchPop = new LoginSwitchPop(this);
        loginSwitchPop.setAdatper(adapter);
        loginSwitchPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                gallerel_switch_pull_down.setImageResource(ResUtil.getDrawable("gallerel_login_jt_z"));
                gallerel_mask.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 点击账号选择
     */
    private void showAccountChoiceWindow() {
        // With no accounts, no popup is shown and the arrow and mask are reset.
        if (mAccounts.size() == 0) {
            gallerel_switch_pull_down.setImageResource(ResUtil.getDrawable("gallerel_login_jt_z"));
            gallerel_mask.setVisibility(View.GONE);
            return;
        }

        gallerel_switch_pull_down.setImageResource(ResUtil.getDrawable("gallerel_login_jt_x"));
        gallerel_mask.setVisibility(View.VISIBLE);
        // This 5dp gap matches the off value used in initPopSize to work out the space below the
        // anchor.
        int offY = DxUtil.dip2px(this, 5);

        initPopSize();
        loginSwitchPop.showAsDropDown(gallerel_account, 0, offY);
    }

    private void initPopSize() {
        // The popup shows at most 4 rows of 34dp, with a divider between rows. At 4 rows it drops
        // half a row, so the fourth row is only partly visible. Example: divider 1px, 34dp = 68px:
        // 3 accounts give 2 + 204 = 206px; 6 accounts give 3 + 272 - 34 = 241px.
        int visibleRows = Math.min(4, mAccounts.size());
        loginSwitchPop.setWidth(gallerel_account.getMeasuredWidth());
        // 添加的控件总高:子widget数量* 实际高度 （加上分割线）
        int mheight = loginSwitchPop.mListView.getDividerHeight() * (visibleRows - 1) + DxUtil.dip2px(this, 34) * visibleRows;
        if (visibleRows == 4) {
            mheight = mheight - DxUtil.dip2px(this, 34) / 2;
        }
        LogUtil.i(TAG, "DDDKKKKK---2------" + mheight);

        LogUtil.i(TAG, "mAccounts.size(): " + mAccounts.size());
        // 添加分割线
        int off = DxUtil.dip2px(this, 5);

        int[] location = new int[2];
        gallerel_account.getLocationOnScreen(location);

        // The popup top is the anchor bottom plus 5dp. The height is then clipped to the space
        // left down to the screen bottom.
        int y = location[1] + gallerel_account.getMeasuredHeight() + off;

        // Example: screen height 1920, anchor top 1500, anchor height 100, 5dp = 10px: y = 1610,
        // space below = 310, height = min(241, 310) = 241.
        int spaceBelow = Resources.getSystem().getDisplayMetrics().heightPixels - y;
        int height = Math.min(mheight, spaceBelow);
        loginSwitchPop.setHeight(height);

        // The content view's height and update() are set as well, so a popup that is already
        // showing resizes after deleteAccount calls this method.
        View popView = loginSwitchPop.getContentView();
        if (popView != null) {
            ViewGroup.LayoutParams layoutParams = popView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = height;
                popView.setLayoutParams(layoutParams);
                loginSwitchPop.update();
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * View ids are looked up by resource name at each click, not held as constants.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_account")) {
            showAccountChoiceWindow();
        } else if (id == ResUtil.getId("gallerel_next")) {
            doLogin();
        } else if (id == ResUtil.getId("gallerel_loginway_other")) {
            DxSdk.getInstance().setEnableQuickCache(false);
            DxSdk.getInstance().loginBySwitch();
        }
    }

    /**
     * Sends the selected uid in a Bundle with LoginWay.CACHE. A success needs nothing more from
     * this screen.
     */
    protected void doLogin() {
        if (SelectAccount < 0) {
            ToastUtil.showRes("gallerel_please_select_account", ToastUtil.TYPE_WARN);
            return;
        }

        final Bundle params = new Bundle();
        params.putLong("uid", SelectAccount);

        DxSdk.getInstance().doLogin(LoginWay.CACHE, params, new Notifier() {
            @Override
            public void onSuccess(String data) {
            }

            @Override
            public void onFailed(ErrorInfo error) {
                // 如果sdk返回账号已被封禁，并且仅有一个的话回到正常登录流程；
                String errorCode = error.getSubCode();
                // A frozen or disabled account with more than one cached account does nothing, so
                // the user stays here and can pick another. Any other failure, including a missing
                // sub code, turns off quick cache, closes all base activities and restarts login.
                if (TextUtils.isEmpty(errorCode) || (!"sdk.user.accountfrozen".equals(errorCode) && !"sdk.user.accountdisable".equals(errorCode))){
                    DxSdk.getInstance().setEnableQuickCache(false);
                    DxSdk.getInstance().finishAllBaseActivity();
                    DxSdk.getInstance().login();
                } else {
                    if (mAccounts.size() == 1) {
                        DxSdk.getInstance().setEnableQuickCache(false);
                        DxSdk.getInstance().finishAllBaseActivity();
                        DxSdk.getInstance().login();
                    }
                }
            }
        });

    }

    @Override
    protected void saveBackData() {

    }

    @Override
    public void onItemClicked(int position) {

        // Dismissing first also runs the dismiss listener, which resets the arrow and hides the
        // mask.
        loginSwitchPop.dismiss();

        updateAccount(mAccounts.get(position));
    }

    /**
     * Builds the confirmation text from the account's display name and adds an extra notice for
     * visitor accounts. The delete only runs when the user confirms. An empty user string shows no
     * dialog.
     */
    @Override
    public void onDelBtnClicked(final int position) {
        try {
            long uid = mAccounts.get(position);

            String accountstr = (String) Extend.getInstance().callFunction("account", "getUserStr", uid);

            if (!TextUtils.isEmpty(accountstr)) {

                JSONObject user = new JSONObject(accountstr);

                String name = LoginSwitchAdapter.getLoginValue(user);

                String msg = String.format(ResUtil.getString("gallerel_switch_account_msg_del"), name);

                if (user.optBoolean("isVisitor")) {
                    msg += ResUtil.getString("gallerel_switch_account_msg_del_vis");
                }

                new CustomDialog.Builder(mActivity).setContent(msg).setListenerConfirm(new CustomDialog.onClickButton() {
                    @Override
                    public void onClick(View v) {
                        deleteAccount(position);
                    }
                }).setConfirmButtonGray(true).build().show();
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

}
