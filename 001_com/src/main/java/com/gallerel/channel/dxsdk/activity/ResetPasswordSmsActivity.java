/*
 * Runs the first step of password recovery: it collects a phone number and an SMS code. SmsUtil
 * drives the send-code button and its timer, and onDestroy stops that timer. doNext validates the
 * input and exchanges the code for a ticket through getSmsCodeTicket, guarded by a send gate of
 * the same name. The reply's "princpal", "ticket" and "scope" fields go to ResetPasswordActivity
 * as "mobile", "ticket" and "bizType", and then this screen finishes.
 */
package com.gallerel.channel.dxsdk.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.common.RequestCode;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.TitleLayoutView;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SmsUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

/**
 * 根据手机验证码找回密码
 */
public class ResetPasswordSmsActivity extends BaseActivity {
    private EditText gallerel_edit_register_phone,gallerel_edit_sms; //手机号
    private TextView  gallerel_sendsms;
    private SmsUtil smsMgr;
    String phoneNum="";

    @Override
    protected void initView() {
        setContentView(ResUtil.getLayout("gallerel_reset_password_sms"));
        isEnableHideOther = true;
        TitleLayoutView title = (TitleLayoutView) findViewById(ResUtil.getId("gallerel_title_layput"));
        title.setStatus(true, false, false, false, ResUtil.getString("gallerel_password_find"));
        gallerel_edit_register_phone = findViewById(ResUtil.getId("gallerel_edit_register_phone"));
        gallerel_edit_sms = findViewById(ResUtil.getId("gallerel_edit_sms"));
        gallerel_sendsms = findViewById(ResUtil.getId("gallerel_sendsms"));
        // Both callback methods are empty, so nothing on this screen reacts to the outcome of
        // sending a code.
        smsMgr = new SmsUtil(this, gallerel_edit_register_phone, gallerel_sendsms, 4, "gallerel_sms_send_again", new Notifier() {
            @Override
            public void onSuccess(String obj) {
            }

            @Override
            public void onFailed(ErrorInfo info) {
            }
        }, true);

        UxUtil.setEditTextLeftIcon(gallerel_edit_register_phone, "gallerel_flag_mobile_x", "gallerel_flag_mobile");
        UxUtil.setEditTextLeftIcon(gallerel_edit_sms, "gallerel_flag_sms_x", "gallerel_flag_sms");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the SmsUtil timer when the screen is destroyed. The null check covers a destroy
        // before initView has created it.
        if(smsMgr != null){
            smsMgr.stopTimer();
        }
    }

    /**
     * 下一步
     */
    private void doNext() {
        String phoneNum = gallerel_edit_register_phone.getText().toString();
        // isPhoneLegal returns an error message, and an empty result means the number passed. The
        // message is shown as it is.
        String msg = UxUtil.isPhoneLegal(phoneNum);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.show(msg, ToastUtil.TYPE_WARN);
            return;
        }
        String smsCode =gallerel_edit_sms.getText().toString();
        // The code must have exactly 6 characters. For example, "" shows the empty tip and "12345"
        // shows the format tip. Only the length is checked, not the characters.
        if (smsCode.length() == 0) {
            ToastUtil.showRes("gallerel_mobile__sms_tips_empty", ToastUtil.TYPE_WARN);
            return;
        } else if (smsCode.length() != 6) {
            ToastUtil.showRes("gallerel_mobile__sms_tips_format", ToastUtil.TYPE_WARN);
            return;
        }

        // While the gate is closed, the click returns silently.
        if(!UxUtil.checkSendModelEnabled("getSmsCodeTicket")){
            return;
        }

        try {
            UxUtil.setSendModelTime("getSmsCodeTicket");
            Extend.getInstance().callFunction("commom", "getSmsCodeTicket", phoneNum, 4, smsCode, new Notifier() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i(TAG, "get ticket succ");
                    UxUtil.clearSendModelTime("getSmsCodeTicket");
                    try {
                        // optString gives "" for a missing key and optInt gives 0 for a missing
                        // "scope". A reply that is not JSON is only printed, and no navigation
                        // happens.
                        JSONObject obj = new JSONObject(result);
                        String ticket = obj.optString("ticket");
                        String princpal = obj.optString("princpal");
                        int bizType = obj.optInt("scope");
                        doReset(princpal,ticket,bizType);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(ErrorInfo errorInfo) {
                    UIUtil.removeLoading();
                    UxUtil.clearSendModelTime("getSmsCodeTicket");
                    // The failure toast combines the message and the code as "message [code]".
                    ToastUtil.show(errorInfo.getErrMsg() + " [" + errorInfo.getCode() + "]");
                }
            });
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * The principal and the ticket are passed on as the "mobile" and "ticket" extras.
     */
    private void doReset(String principal,String ticket,int bizType){
        // The scope from the ticket reply travels as "bizType". This screen calls finish right
        // after starting the reset screen.
        Intent in = new Intent(this,ResetPasswordActivity.class);
        in.putExtra("mobile",principal);
        in.putExtra("ticket",ticket);
        in.putExtra("bizType",bizType);
        startActivityForResult(in, RequestCode.ResetPassword);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // A RESULT_OK from the reset screen finishes this one. Every result, including that one,
        // is also forwarded to smsMgr.
        LogUtil.d(TAG, "resultCode: " + resultCode);
        if (requestCode == RequestCode.ResetPassword && resultCode == RESULT_OK) {
            finish();
        }
        smsMgr.onActivityResult(requestCode, resultCode, dataIntent);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResUtil.getId("gallerel_next")) {
            doNext();
        }else if (view.getId() == ResUtil.getId("gallerel_close")) {
            doBack();
        } else if (view.getId() == ResUtil.getId("gallerel_back")) { // 返回
            doBack();
        }
    }

    @Override
    protected  void saveBackData(){

    }
}
