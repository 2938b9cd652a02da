/*
 * Lists the logged-in user's sub-accounts and lets the user log into one (or switch to it), create
 * a new one, or delete one. initView reads the "subId" and "isSwitch" extras, wires up the list
 * and calls updateView. updateView calls initNicks, which rebuilds nickList and a fresh adapter
 * from the login user JSON, and then shows or hides the buttons from the sdkconfig flags. If the
 * list is empty after this first load, the create screen is opened at once. Login and delete
 * requests go through Extend.callFunction with Notifier callbacks. A successful delete, or a
 * RESULT_OK result under RequestCode.SubAccountModify, runs updateView again.
 */
package com.gallerel.channel.dxsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallerel.common.RequestCode;
import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.entify.NickAdapter;
import com.gallerel.channel.dxsdk.entify.NickInfo;
import com.gallerel.common.ErrorCode;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.CustomDialog;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NickNameActivity extends BaseActivity {
    private ListView gallerel_name_list;
    /**
     * Replaced wholesale on each initNicks call. Positions in this list line up with the adapter's
     * selection index, because both come from the same list.
     */
    private List<NickInfo> nickList = new ArrayList<>();
    private NickAdapter adapter;
    private View gallerel_account_empty;
    private Button gallerel_new_nick_empty;
    private TextView gallerel_new_nick;
    private Button gallerel_deleate;
    private Button gallerel_next;
    /**
     * True when the screen was opened to switch sub-accounts rather than for the first login. It
     * controls back and title visibility, the check against the current sub-account, and whether
     * login or switch callbacks fire.
     */
    boolean isSwitch = false;
    /**
     * Overwritten in initView by getStringExtra, which gives null when the extra is absent. The
     * checks use TextUtils.isEmpty, so null and "" both mean there is no current sub-account.
     */
    String nowSubId = "";


    @Override
    protected void initView() {
        isCanBack = false;
        setContentView(ResUtil.getLayout("gallerel_xiaohao_main"));
        nowSubId = getIntent().getStringExtra("subId");
        isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        // Back navigation is allowed only in switch mode. In first-login mode the user must pick,
        // create or delete a sub-account.
        isCanBack = isSwitch;

        View gallerel_title_view = findViewById(ResUtil.getId("gallerel_title_view"));
        if (isCanBack) {
            gallerel_title_view.setVisibility(View.VISIBLE);
        } else {
            gallerel_title_view.setVisibility(View.INVISIBLE);
        }

        ImageView gallerel_back = (ImageView) findViewById(ResUtil.getId("gallerel_back"));
        if (isSwitch) {
            gallerel_back.setVisibility(View.VISIBLE);
        } else {
            gallerel_back.setVisibility(View.INVISIBLE);
        }

        gallerel_name_list = (ListView)findViewById(ResUtil.getId("gallerel_name_list"));
        // Tapping a row marks it as selected in the adapter. doLoginAccount and deleteSub later
        // read that index through adapter.getSelect.
        gallerel_name_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1531");
                adapter.changeSelected(i);
            }
        });
        gallerel_name_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.changeSelected(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        gallerel_account_empty = (View) findViewById(ResUtil.getId("gallerel_account_empty"));
        gallerel_new_nick_empty = (Button)findViewById(ResUtil.getId("gallerel_new_nick_empty"));
        gallerel_new_nick = (TextView) findViewById(ResUtil.getId("gallerel_new_nick"));
        gallerel_deleate = (Button) findViewById(ResUtil.getId("gallerel_deleate"));
        gallerel_next = (Button)findViewById(ResUtil.getId("gallerel_next"));


        // Runs only after every view is looked up, because it sets visibility on all of them.
        updateView();

        // With no sub-accounts, the create screen is started from UXImpl's current activity and
        // this list stays underneath it.
        if (nickList.size() == 0) {
            Intent intent = new Intent(UXImpl.getInstance().getApplication(), NickNameCreateActivity.class);
            intent.putExtra("isSwitch", isSwitch);
            UXImpl.getInstance().getActivity().startActivity(intent);
        }
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1530");
    }

    private void updateView() {
        // Both flags default to false, so if either sdkconfig call throws, the create and delete
        // buttons are hidden (GONE).
        initNicks();
        boolean createStatus = false;
        boolean removeStatus= false;
        try {
            createStatus = (boolean) Extend.getInstance().callFunction("sdkconfig", "createSubAccountStatus");
            removeStatus = (boolean) Extend.getInstance().callFunction("sdkconfig", "removeSubAccountStatus");
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        int visibleNew = createStatus ? View.VISIBLE : View.GONE;
        int visibleDele = removeStatus ? View.VISIBLE : View.GONE;
        // When the list is empty, the empty panel appears with its own create button. Otherwise
        // the list and the next button appear, with the header create button and the delete button
        // each gated by its flag.
        if (nickList.size() == 0) {
            gallerel_account_empty.setVisibility(View.VISIBLE);
            gallerel_name_list.setVisibility(View.GONE);
            gallerel_deleate.setVisibility(View.GONE);
            gallerel_next.setVisibility(View.GONE);
            gallerel_new_nick_empty.setVisibility(visibleNew);
            gallerel_new_nick.setVisibility(View.GONE);
        } else {
            gallerel_account_empty.setVisibility(View.GONE);
            gallerel_new_nick_empty.setVisibility(View.GONE);
            gallerel_new_nick.setVisibility(visibleNew);
            gallerel_name_list.setVisibility(View.VISIBLE);
            gallerel_next.setVisibility(View.VISIBLE);
            gallerel_deleate.setVisibility(visibleDele);
        }
    }

    /**
     * If the login user string is empty, nickList keeps its previous contents. A missing
     * "subAccountList" makes array.length() throw, which is caught and logged, leaving the freshly
     * reset empty list.
     */
    private void initNicks() {
        try {
            String oasUserStr = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
            if (!TextUtils.isEmpty(oasUserStr)) {
                JSONObject obj = new JSONObject(oasUserStr);
                JSONArray array = obj.optJSONArray("subAccountList");
                nickList = new ArrayList<>();
                NickInfo item = null;
                for (int i = 0;i < array.length(); i ++) {
                    JSONObject objDetail = array.optJSONObject(i);
                    // optString yields "" for absent fields, so each NickInfo gets non-null
                    // strings.
                    String subId = objDetail.optString("subAcctId");
                    String subName = objDetail.optString("subAcctName");
                    String bindRoleName = objDetail.optString("bindRoleName");
                    item = new NickInfo(subId, subName, bindRoleName);
                    nickList.add(item);
                }
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
        //设置适配器
        adapter = new NickAdapter(this, ResUtil.getLayout("gallerel_nickname_item"), nickList);
        adapter.setNowLoginAcc(nowSubId);
        gallerel_name_list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for RequestCode.SubAccountModify reloads the list; other results
        // are ignored.
        if (requestCode == RequestCode.SubAccountModify && resultCode == RESULT_OK) {
            updateView();
        }
    }


    /**
     * Logs into the sub-account at the adapter's selected index, after two checks: the list must
     * not be empty, and in switch mode the choice must not be the current sub-account.
     */
    private void doLoginAccount() {
        if (nickList.size() <= 0) {
            ToastUtil.showRes("gallerel_tip_account_login_empty", ToastUtil.TYPE_WARN);
            return;
        }
        int select = adapter.getSelect();
        final String subAcctId = nickList.get(select).getSubAcctId();

        if (isSwitch) {//切换
            // Switching to the sub-account that is already logged in stops here with a warning. In
            // first-login mode this check is skipped.
            if(!TextUtils.isEmpty(nowSubId) && subAcctId.equals(nowSubId)) {
                ToastUtil.showRes("gallerel_tishi_switch_subacc_nowlogin",ToastUtil.TYPE_WARN);
                return;
            }
        }
        // On success, every BaseActivity screen is closed, the forced login view is cleared, and
        // accountCallBack gets login or switch success with an empty string.
        final Notifier loginNotifier = new Notifier() {
            @Override
            public void onSuccess(String s) {
                LogUtil.d(TAG, "login succ");
                UIUtil.removeLoading();
                DxSdk.getInstance().finishAllBaseActivity();
                DxSdk.getInstance().setForceLoginView(false);
                if (!isSwitch) {
                    DxSdk.getInstance().accountCallBack.onLoginSuccess("");
                } else {
                    DxSdk.getInstance().accountCallBack.onSwitchSuccess("");
                }
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UIUtil.removeLoading();
                LogUtil.i(TAG, errorInfo.getCode());
                LogUtil.i(TAG, ErrorCode.NONAGELIMIT_LOGIN.getCode());
                Activity activity = UXImpl.getInstance().getApplication().currentActivity();
                if (errorInfo.getCode().equals(ErrorCode.NONAGELIMIT_LOGIN.getCode())) {
                    LogUtil.i(TAG, "防沉迷");
                    Extend.getInstance().callFunction("officialandriod", "showFCM", activity);
                } else if (errorInfo.getCode().equals("20004") || errorInfo.getCode().equals(ErrorCode.UN_LOGIN.getCode())) {
                    LogUtil.i(TAG, "token 过期，弹出过期提示，点击执行登出回调：" + errorInfo.getErrMsg());
                    DxSdk.getInstance().setEnableQuickCache(false);
                    DxSdk.getInstance().ShowTokenInvalid(activity, errorInfo, false, false);
                } else {
                    DxSdk.getInstance().finishAllBaseActivity();
                    if (!isSwitch) {
                        DxSdk.getInstance().accountCallBack.onLoginFailed(errorInfo.toString());
                    } else {
                        DxSdk.getInstance().accountCallBack.onSwitchFailed(errorInfo.toString());
                    }

                }

            }
        };
        // The loading indicator is shown before the request, and every notifier branch removes it.
        UIUtil.showLoading(this);
        Extend.getInstance().callFunction("commom", "loginSubAccount", subAcctId, loginNotifier);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId("gallerel_new_nick") || v.getId() == ResUtil.getId("gallerel_new_nick_empty")) {
            Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1533");
            Intent intent = new Intent(UXImpl.getInstance().getApplication(), NickNameCreateActivity.class);
            intent.putExtra("isSwitch", isSwitch);
            UXImpl.getInstance().getActivity().startActivity(intent);

        } else if (v.getId() == ResUtil.getId("gallerel_next")) {
            Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1532");
            doLoginAccount();

        } else if (v.getId() == ResUtil.getId("gallerel_deleate")) {
            Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1534");
            deleteSub();

        } else if (v.getId() == ResUtil.getId("gallerel_back")) {
            finish();
        }
    }

    /**
     * Asks for confirmation before deleting the selected sub-account. subId is captured when the
     * delete button is pressed, so the dialog acts on that row even if the selection changes
     * later.
     */
    private void deleteSub() {
        if (nickList.size() <= 0) {
            ToastUtil.showRes("gallerel_tip_account_login_empty", ToastUtil.TYPE_WARN);
            return;
        }
        int select = adapter.getSelect();
        final String subId = nickList.get(select).getSubAcctId();

        LogUtil.d(TAG, "nowSubId" + nowSubId);
        LogUtil.d(TAG, "select subId: " + subId);
        // In switch mode, the current sub-account cannot be deleted. Instead a single-button
        // notice appears with no confirm action.
        if (isSwitch) {//切换，不能删除当前登录的小号
            if(!TextUtils.isEmpty(nowSubId) && subId.equals(nowSubId)) {
                new CustomDialog.Builder(this)
                        .setContent(ResUtil.getString("gallerel_tishi_delete_subacc_nowlogin"))
                        .setCanBack(true)
                        .setSigleBtn(true)
                        .build()
                        .show();
            } else {
                new CustomDialog.Builder(this)
                        .setContent(ResUtil.getString("gallerel_deleat_nick_tip"))
                        .setCanBack(true)
                        .setListenerConfirm(new CustomDialog.onClickButton() {
                            @Override
                            public void onClick(View view) {
                                deleteAccount(subId);
                            }
                        })
                        .setConfirmButtonGray(true)
                        .build()
                        .show();
            }
        } else {
            new CustomDialog.Builder(this)
                    .setContent(ResUtil.getString("gallerel_deleat_nick_tip"))
                    .setCanBack(true)
                    .setListenerConfirm(new CustomDialog.onClickButton() {
                        @Override
                        public void onClick(View view) {
                            deleteAccount(subId);
                        }
                    })
                    .setConfirmButtonGray(true)
                    .build()
                    .show();
        }
    }


    /**
     * On success, the list is re-read through updateView. Every failure shows a toast. For "20004"
     * or UN_LOGIN, all screens are also closed, the quick cache is disabled and login starts
     * again.
     */
    private void deleteAccount(final String subId) {
        Notifier nickNotifier = new Notifier() {
            @Override
            public void onSuccess(String s) {
                UIUtil.removeLoading();
                updateView();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UIUtil.removeLoading();
                ToastUtil.show(errorInfo);
                if (errorInfo.getCode().equals("20004") || errorInfo.getCode().equals(ErrorCode.UN_LOGIN.getCode())) {
                    DxSdk.getInstance().finishAllBaseActivity();
                    DxSdk.getInstance().setEnableQuickCache(false);
                    DxSdk.getInstance().login();
                }
            }
        };
        UIUtil.showLoading(this);
        Extend.getInstance().callFunction("commom", "deleteSubAccount", subId, nickNotifier);
    }

    /**
     * Empty, so backing out of this screen sets no result, unlike the create and update screens,
     * which set RESULT_CANCELED.
     */
    @Override
    protected void saveBackData() {
    }
}
