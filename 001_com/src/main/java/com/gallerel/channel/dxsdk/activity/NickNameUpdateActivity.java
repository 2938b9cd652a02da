/*
 * Renames an existing sub-account. Its id and current name come from the "subAcctId" and
 * "subAcctName" extras, and it reuses the create layout. Name checks match the create screen but
 * send no collection reports. The "modifySubAccount" throttle key is checked, set before the
 * request, and cleared in both callbacks. On success it sets RESULT_OK and finishes; on back it
 * sets RESULT_CANCELED.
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

public class NickNameUpdateActivity extends BaseActivity {
    EditText gallerel_edit_name;
    String subAcctId;
    String subAcctName;

    @Override
    protected void initView() {
        isEnableHideOther = true;
        setContentView(ResUtil.getLayout("gallerel_xiaohao_create"));
        gallerel_edit_name = (EditText) findViewById(ResUtil.getId("gallerel_edit_name"));

        subAcctId = getIntent().getStringExtra("subAcctId");
        subAcctName = getIntent().getStringExtra("subAcctName");
        // The field is prefilled with the current name so the user edits it rather than retyping
        // it.
        gallerel_edit_name.setText(subAcctName);
    }

    @Override
    protected void saveBackData() {
        setResult(RESULT_CANCELED);
    }


    private void doNext() {
        String accName = gallerel_edit_name.getText().toString().trim();
        if (TextUtils.isEmpty(accName)) {
            ToastUtil.showRes("gallerel_tip_update_account_empty", ToastUtil.TYPE_WARN);
            return;
        }
        if (!DxUtil.checkSubName(accName)) {
            ToastUtil.showRes("gallerel_tip_update_account_format", ToastUtil.TYPE_WARN);
            return;
        }

        // While the throttle blocks, the tap is ignored silently.
        if (!UxUtil.checkSendModelEnabled("modifySubAccount")) {
            return;
        }
        UIUtil.showLoading(this);
        UxUtil.setSendModelTime("modifySubAccount");
        Notifier updateNotifier = new Notifier() {
            @Override
            public void onSuccess(String s) {
                UIUtil.removeLoading();
                UxUtil.clearSendModelTime("modifySubAccount");
                // The result is set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(ErrorInfo errorInfo) {
                UIUtil.removeLoading();
                UxUtil.clearSendModelTime("modifySubAccount");
                ToastUtil.show(errorInfo);
                // Every failure shows a toast first. "20004" or UN_LOGIN also closes all screens,
                // disables the quick cache and restarts login.
                if (errorInfo.getCode().equals("20004") || errorInfo.getCode().equals(ErrorCode.UN_LOGIN.getCode())) {
                    DxSdk.getInstance().finishAllBaseActivity();
                    DxSdk.getInstance().setEnableQuickCache(false);
                    DxSdk.getInstance().login();
                }
            }
        };

        Extend.getInstance().callFunction("commom", "modifySubAccount", subAcctId, accName, updateNotifier);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId("gallerel_next")) {
            doNext();

        } else if (v.getId() == ResUtil.getId("gallerel_back")) {
            doBack();
        }
    }
}
