/*
 * Screen that checks the logged-in user with a code typed into the gallerel_edit_card field before
 * a protected API call goes ahead. It reads Token, DeviceId and ApiName from the launching intent
 * and shows realName from the account module's login JSON. Pressing next runs two chained async
 * calls through Extend: getAuthIssueTicketCard turns realName and the typed code into a ticket,
 * then requestSecureVerifyChallenge sends token, apiName, ticket and deviceId.
 * MSG_VERIFYCATION_RESULT carries true after the second call succeeds and false when the user
 * closes or backs out. Failures are shown through ShowTokenInvalid and leave the screen open.
 */
package com.gallerel.ui;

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
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONObject;

public class VerificationCardActivity extends UxBaseActivity implements View.OnClickListener {
    public String token = "";
    public String deviceId = "";
    public String realName = ""; //用户姓名
    public String apiName = ""; //校验接口名字
    public EditText codeInput;
    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null for a missing extra, replacing the empty default;
        // TextUtils.isEmpty in onClick treats a null apiName as empty.
        token = getIntent().getStringExtra("Token");
        deviceId = getIntent().getStringExtra("DeviceId");
        apiName = getIntent().getStringExtra("ApiName");
        setContentView(ResUtil.getLayout("gallerel_verification_card"));
        TitleLayoutView title = findViewById(ResUtil.getId("gallerel_title_layput"));
        title.setStatus(false, false, false, true, ResUtil.getString("gallerel_verifition_title"));
        TextView account = findViewById(ResUtil.getId("gallerel_account"));
        // Any failure while fetching or parsing the user JSON leaves realName empty and the label
        // unset, but the screen still loads.
        try {
            String userInfo = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
            if (!TextUtils.isEmpty(userInfo)) {
                JSONObject userInfObj = new JSONObject(userInfo);
                // optString gives an empty string when the key is absent.
                realName = userInfObj.optString("realName");
                account.setText(realName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        codeInput = findViewById(ResUtil.getId("gallerel_edit_card"));
        UxUtil.setEditTextLeftIcon(codeInput, "gallerel_c_icon_realname", "gallerel_c_icon_realname");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResUtil.getId("gallerel_next")) {
            String parameter = codeInput.getText().toString();
            // Example: "123" has length 3, so only the warning toast appears and no request is
            // sent.
            if (!TextUtils.isEmpty(parameter) && parameter.length() >= 4) {
                try {
                    // Returns silently when UxUtil.checkSendModelEnabled reports false for
                    // "doverPwd"; the key is marked just before the request and cleared in both
                    // callbacks of the first call.
                    if (!UxUtil.checkSendModelEnabled("doverPwd")) {
                        return;
                    }
                    // Checked before showLoading, so returning here leaves no loading indicator on
                    // screen.
                    if (TextUtils.isEmpty(apiName)) {
                        return;
                    }
                    UIUtil.showLoading();
                    UxUtil.setSendModelTime("doverPwd");
                    // Each Notifier callback first removes the loading indicator shown above, on
                    // success or failure.
                    Extend.getInstance().callFunction
                            ("commom", "getAuthIssueTicketCard",

                                    realName,
                                    8,
                                    parameter, //从页面获取
                                    new Notifier() {
                                        @Override
                                        public void onFailed(ErrorInfo errorInfo) {
                                            UIUtil.removeLoading();
                                            UxUtil.clearSendModelTime("doverPwd");
                                            Extend.getInstance().callFunction("commom",
                                                    "ShowTokenInvalid",
                                                    VerificationCardActivity.this,
                                                    errorInfo,
                                                    true
                                            );
                                        }

                                        @Override
                                        public void onSuccess(String s) {
                                            UIUtil.removeLoading();
                                            UxUtil.clearSendModelTime("doverPwd");
                                            try {
                                                JSONObject object = new JSONObject(s);
                                                String ticket = object.optString("ticket");
                                                object.optString("princpal");
                                                // A second loading indicator covers the follow-up
                                                // request, and each of its callbacks removes it.
                                                UIUtil.showLoading();
                                                Extend.getInstance().callFunction(
                                                        "commom",
                                                        "requestSecureVerifyChallenge",

                                                        token, //Token
                                                        apiName, //API的名称
                                                        ticket, //获取的票据
                                                        deviceId, //Device id
                                                        new Notifier() {
                                                            @Override
                                                            public void onFailed(ErrorInfo errorInfo) {
                                                                UIUtil.removeLoading();
                                                                Extend.getInstance().callFunction
                                                                        ("commom", "ShowTokenInvalid", VerificationCardActivity.this, errorInfo, true);
                                                            }

                                                            @Override
                                                            public void onSuccess(String s) {
                                                                UIUtil.removeLoading();
                                                                LogUtil.i(TAG, "验证成功");
                                                                // Only this path sends true; the screen is finished
                                                                // first and the result message follows.
                                                                finish();
                                                                MsgController.sendMsg(MsgController.MSG_VERIFYCATION_RESULT, true);
                                                            }
                                                        });
                                            } catch (Throwable e) {
                                                // A malformed ticket response throws before the
                                                // second showLoading, so nothing is left loading and
                                                // the error is only printed.
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                } catch (Throwable e) {
                    // Errors thrown while starting the first request are logged through errorDB.
                    LogUtil.errorDB(TAG, e);
                }
            } else {
                ToastUtil.showRes("gallerel_card_edit_hint", ToastUtil.TYPE_WARN);
            }
        } else if (id == ResUtil.getId("gallerel_close")) {
            handleBack();
        }
    }

    @Override
    public final void handleBack() {
        // The close button and the back key both end up here and report false.
        finish();
        MsgController.sendMsg(MsgController.MSG_VERIFYCATION_RESULT, false);
    }
}
