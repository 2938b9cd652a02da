/*
 * Takes a new sub-account name, checks it, and sends a createSubAccount request through Extend. A
 * successful create is reported as login success, or as switch success when the "isSwitch" extra
 * is true. Repeat requests are throttled by UxUtil's send-model time under the key
 * "createSubAccount". That time is checked first, set just before the request, and cleared in both
 * callbacks.
 */
package com.gallerel.channel.dxsdk.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.common.ErrorCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

public class NickNameCreateActivity extends BaseActivity {
    EditText gallerel_edit_name;
    boolean isSwitch = false;

    @Override
    protected void initView() {
        isEnableHideOther = true;
        setContentView(ResUtil.getLayout("gallerel_xiaohao_create"));
        isSwitch = getIntent().getBooleanExtra("isSwitch", false);
        gallerel_edit_name = (EditText) findViewById(ResUtil.getId("gallerel_edit_name"));
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1520");
        UxUtil.setEditTextLeftIcon(gallerel_edit_name, "gallerel_flag_mobile_x", "gallerel_flag_mobile", "1521");
    }

    @Override
    protected void saveBackData() {
        // Backing out reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
    }

    /**
     * Runs its checks in order: empty name, then name format (DxUtil.checkSubName), then the
     * throttle. A failed check returns before the loading indicator shows. The empty and format
     * cases also report code "1522" as a failure with the tip text as the reason.
     */
    private void createAcc() {
        String accName = gallerel_edit_name.getText().toString().trim();
        if (TextUtils.isEmpty(accName)) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1522",
                    ResUtil.getString("gallerel_tip_update_account_empty"));

            ToastUtil.showRes("gallerel_tip_update_account_empty", ToastUtil.TYPE_WARN);
            return;
        }
        if (!DxUtil.checkSubName(accName)) {
            ToastUtil.showRes("gallerel_tip_update_account_format", ToastUtil.TYPE_WARN);
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1522",
                    ResUtil.getString("gallerel_tip_update_account_format"));
            return;
        }

        // While the throttle blocks, nothing is shown to the user. Only the failure report is
        // sent.
        if (!UxUtil.checkSendModelEnabled("createSubAccount")) {
            Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1522", "点击过于频繁");
            return;
        }

        UIUtil.showLoading(this);
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1522");

        // The time is set before the request and cleared on both success and failure, so a
        // finished response never blocks the next attempt.
        UxUtil.setSendModelTime("createSubAccount");
        Notifier createNotifier = new Notifier() {
            @Override
            public void onSuccess(String token) {
                UIUtil.removeLoading();
                UxUtil.clearSendModelTime("createSubAccount");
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
                UxUtil.clearSendModelTime("createSubAccount");
                // Unlike the list screen, a "20004" or UN_LOGIN failure here restarts login
                // directly instead of showing a dialog. Other errors only show a toast, and the
                // screen stays open for another try.
                if (errorInfo.getCode().equals(ErrorCode.NONAGELIMIT_LOGIN.getCode())) {
                    Extend.getInstance().callFunction("officialandriod", "showFCM", NickNameCreateActivity.this);
                } else if (errorInfo.getCode().equals("20004") || errorInfo.getCode().equals(ErrorCode.UN_LOGIN.getCode())) {
                    DxSdk.getInstance().finishAllBaseActivity();
                    DxSdk.getInstance().setEnableQuickCache(false);
                    DxSdk.getInstance().login();
                } else {
                    ToastUtil.show(errorInfo);
                }
            }
        };
        Extend.getInstance().callFunction("commom", "createSubAccount", accName, createNotifier);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId("gallerel_next")) {
            createAcc();

        } else if (v.getId() == ResUtil.getId("gallerel_back")) {
            doBack();
        }
    }
}
