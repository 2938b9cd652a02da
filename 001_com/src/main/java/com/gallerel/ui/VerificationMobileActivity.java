/*
 * Screen that checks the phone number passed in the Token extra with an SMS code before a
 * protected API call goes ahead. It shows the number masked and wires an SmsUtil to the send
 * button to request codes. On next it checks the number and requires a 6-character code. Two
 * chained async calls then run through Extend: getSmsCodeTicket exchanges mobile and code for a
 * ticket, and requestSecureVerifyChallenge sends mobile, apiName, ticket and deviceId. Success
 * reports MSG_VERIFYCATION_RESULT true, and closing or backing out reports false.
 */
package com.gallerel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallerel.common.MsgController;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SmsUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

public class VerificationMobileActivity extends UxBaseActivity implements View.OnClickListener {
    public String mobile = ""; //手机号
    public String apiName = "";
    public String deviceId = "";
    public EditText codeInput; //输入验证码

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Token extra is read as the phone number and later goes first in the challenge call,
        // the place where the card screen passes its token; a missing extra gives null.
        mobile = getIntent().getStringExtra("Token");
        apiName = getIntent().getStringExtra("ApiName");
        deviceId = getIntent().getStringExtra("DeviceId");
        setContentView(ResUtil.getLayout("gallerel_verification_mobile"));
        TitleLayoutView title = findViewById(ResUtil.getId("gallerel_title_layput"));
        title.setStatus(false, false, false, true, ResUtil.getString("gallerel_verifition_title"));
        TextView mobileNo = findViewById(ResUtil.getId("gallerel_mobile"));
        mobileNo.setText(UxUtil.maskPhoneNumber(mobile));
        codeInput = findViewById(ResUtil.getId("gallerel_edit_sms"));
        TextView sendSmsBtn = findViewById(ResUtil.getId("gallerel_sendsms"));
        // Both Notifier callbacks are empty, so the result of sending an SMS is not acted on in
        // this class.
        smsUtil = new SmsUtil(this, mobileNo, sendSmsBtn, 8, "gallerel_sms_send_again", new Notifier() {
            @Override
            public void onFailed(ErrorInfo errorInfo) {
            }

            @Override
            public void onSuccess(String s) {
            }
        }, true);
        smsUtil.enableLoading(true);
        smsUtil.setMobile(mobile);
        UxUtil.setEditTextLeftIcon(codeInput, "gallerel_flag_sms_x", "gallerel_flag_sms");
        UIUtil.fullScreenImmersive(getWindow().getDecorView());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult");
        // smsUtil is nulled in onDestroy, so a late result is ignored rather than passed to it.
        if (null != smsUtil) {
            smsUtil.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == ResUtil.getId("gallerel_next")) {
            // isPhoneLegal yields an error text, which is empty when the number is accepted; a
            // non-empty text is shown and nothing is sent.
            String phoneError = UxUtil.isPhoneLegal(mobile);
            if (!TextUtils.isEmpty(phoneError)) {
                ToastUtil.show(phoneError, ToastUtil.TYPE_WARN);
            } else {
                String smsCode = codeInput.getText().toString();
                // Example: an empty input gives the empty-code toast, exactly 6 characters
                // proceeds, and 5 or 7 characters give the format toast.
                if (smsCode.length() == 0) {
                    ToastUtil.showRes("gallerel_mobile__sms_tips_empty", ToastUtil.TYPE_WARN);
                } else if (smsCode.length() == 6) {
                    try {
                        // Same gating as the card screen, under the separate "doVerMobile" key;
                        // both callbacks of the first call clear it.
                        if (!UxUtil.checkSendModelEnabled("doVerMobile")) {
                            return;
                        }
                        // Checked before showLoading, so returning here leaves no loading
                        // indicator on screen.
                        if (TextUtils.isEmpty(apiName)) {
                            return;
                        }
                        UIUtil.showLoading();
                        UxUtil.setSendModelTime("doVerMobile");
                        // Each callback removes the loading indicator first, so no failure path
                        // leaves it showing.
                        Extend.getInstance().callFunction("commom", "getSmsCodeTicket",
                                mobile,
                                8,
                                smsCode,
                                new Notifier() {
                                    @Override
                                    public void onFailed(ErrorInfo errorInfo) {
                                        UIUtil.removeLoading();
                                        UxUtil.clearSendModelTime("doVerMobile");
                                        Extend.getInstance().callFunction("commom", "ShowTokenInvalid", VerificationMobileActivity.this, errorInfo, true);
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        UIUtil.removeLoading();
                                        UxUtil.clearSendModelTime("doVerMobile");
                                        try {
                                            JSONObject object = new JSONObject(s);
                                            String ticket = object.optString("ticket");
                                            object.optString("princpal");
                                            // A new loading indicator covers the challenge
                                            // request, and both of its callbacks remove it.
                                            UIUtil.showLoading();
                                            Extend.getInstance().callFunction("commom", "requestSecureVerifyChallenge", mobile, apiName, ticket, deviceId,
                                                    new Notifier() {
                                                        @Override
                                                        public void onFailed(ErrorInfo errorInfo) {
                                                            UIUtil.removeLoading();
                                                            Extend.getInstance().callFunction("commom", "ShowTokenInvalid", VerificationMobileActivity.this, errorInfo, true);
                                                        }

                                                        @Override
                                                        public void onSuccess(String s) {
                                                            UIUtil.removeLoading();
                                                            LogUtil.i(TAG, "验证成功");
                                                            // Only this path reports true, after the screen is
                                                            // finished.
                                                            finish();
                                                            MsgController.sendMsg(MsgController.MSG_VERIFYCATION_RESULT, true);
                                                        }
                                                    });
                                        } catch (Throwable throwable) {
                                            // A ticket response that is not JSON is only printed,
                                            // and the screen stays open.
                                            throwable.printStackTrace();
                                        }
                                    }
                                });
                    } catch (Throwable e) {
                        // Errors thrown while starting the first request are logged through
                        // errorDB.
                        LogUtil.errorDB(TAG, e);
                    }
                } else {
                    ToastUtil.showRes("gallerel_mobile__sms_tips_format", ToastUtil.TYPE_WARN);
                }
            }
        } else if (vid == ResUtil.getId("gallerel_close")) {
            handleBack();
        }
    }

    @Override
    public final void handleBack() {
        // The close button and the back key both report false.
        finish();
        MsgController.sendMsg(MsgController.MSG_VERIFYCATION_RESULT, false);
    }
    /**
     * Created in onCreate and nulled in onDestroy; it also receives activity results.
     */
    public SmsUtil smsUtil; //发送短信验证
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != smsUtil) {
            // Stops the SmsUtil timer so it does not keep running after the screen is destroyed.
            smsUtil.stopTimer();
            smsUtil = null;
        }
    }
}
