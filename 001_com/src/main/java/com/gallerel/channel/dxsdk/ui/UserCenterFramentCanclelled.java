/*
 * Runs account cancellation as two agreement pages and then a verification page, ending in one
 * cancellation request. initView reads the login user JSON from Extend and sets two values.
 * accountStatus picks the verification block to show and the verifyMethod to send, and wenanType
 * picks the pair of tip texts. The shared bottom button and the back button move between pages
 * through the step field. On step 3, doNext builds the request JSON and passes it to doNextMobile,
 * doNextRealName or doNextPwd, and each of those calls doCanclelled once its input passes. Status
 * 4 goes to doCanclelled directly. initView has to run before any click, because every handler
 * uses the views it looks up.
 */
package com.gallerel.channel.dxsdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.channel.dxsdk.DxSdk;
import com.gallerel.channel.dxsdk.util.DxUtil;
import com.gallerel.channel.dxsdk.util.IDCardUtil;
import com.gallerel.core.UXImpl;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.ProtocolActivity;
import com.gallerel.ui.UIUtil;
import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;
import com.gallerel.util.SmsUtil;
import com.gallerel.util.ToastUtil;
import com.gallerel.util.UxUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account cancellation screen in three steps that share one bottom button (gallerel_next_3). The
 * final request is sent with verifyMethod = accountStatus, and only the fields that method needs
 * are added.
 */
public class UserCenterFramentCanclelled extends UserCenterBaseFrament {

    /**
     * Handles the SMS send text and its timer for the phone field. It is created in initView,
     * stopped in onDestroy and receives activity results in onActivityResult.
     */
    private SmsUtil smsMgr;
    EditText gallerel_edit_name;
    EditText gallerel_edit_code;
    EditText gallerel_edit_register_phone;
    EditText gallerel_edit_sms;
    EditText gallerel_edit_password_old;

    ImageView gallerel_bt_password_status_old;
    /**
     * True while the old password is masked. setPasswordOldStatus is its only writer, and the eye
     * button flips it.
     */
    private boolean isHidePwdOld;
    private TextView gallerel_sendsms;
    CheckBox gallerel_checkread_1;
    CheckBox gallerel_checkread_2;

    /**
     * Only one of these three containers is visible at a time. Each showStep method sets all three
     * together and also writes step.
     */
    LinearLayout gallerel_step1;
    LinearLayout gallerel_step2;
    LinearLayout gallerel_step3;
    Button gallerel_next_1;
    Button gallerel_next_2;
    /**
     * The button that advances the flow. Each showStep method and both checkbox listeners rewrite
     * its enabled state and label.
     */
    Button gallerel_next_3;
    /**
     * Scrolled back to the top on every step change, so each page opens at its first line.
     */
    MyScrollView gallerel_scrollview;

    TextView gallerel_cancled_text_2;

    //1有手机  2实名认证 3密码验证 4其他
    private int accountStatus;
    //提示文案类型
    private int wenanType = 1;

    //1 第一步  2 第二步  3 第三步
    private int step = 1;

    /**
     * The layout is resolved by name at runtime. It must contain every id that initView looks up,
     * since each lookup result is used without a null check.
     */
    @Override
    protected int getLayout() {
        return ResUtil.getLayout("gallerel_center_canclelled");
    }

    /**
     * Shows the first agreement page, and isAgree restores its checkbox. The back button passes
     * true, so returning from step 2 keeps step 1 agreed and the button enabled; initView passes
     * false. setChecked may also fire the box's listener, which writes the same label and enabled
     * state.
     */
    private void showStep1(boolean isAgree) {
        step = 1;
        gallerel_step1.setVisibility(View.VISIBLE);
        gallerel_step2.setVisibility(View.GONE);
        gallerel_step3.setVisibility(View.GONE);
        gallerel_checkread_1.setChecked(isAgree);
        gallerel_next_3.setEnabled(isAgree);
        String str = isAgree ? ResUtil.getString("gallerel_cancelled_account_st_13") : ResUtil.getString("gallerel_cancelled_account_st_4");
        gallerel_next_3.setText(str);
        gallerel_scrollview.scrollTo(0, 0);
    }

    /**
     * Works like showStep1, using checkbox 2 and label st_14. Moving forward passes false, so
     * consent has to be given again; going back from step 3 passes true.
     */
    private void showStep2(boolean isAgree) {
        step = 2;
        gallerel_step1.setVisibility(View.GONE);
        gallerel_step2.setVisibility(View.VISIBLE);
        gallerel_step3.setVisibility(View.GONE);
        gallerel_checkread_2.setChecked(isAgree);
        gallerel_next_3.setEnabled(isAgree);
        String str = isAgree ? ResUtil.getString("gallerel_cancelled_account_st_14") : ResUtil.getString("gallerel_cancelled_account_st_4");
        gallerel_next_3.setText(str);
        gallerel_scrollview.scrollTo(0, 0);
    }


    /**
     * The verification page has no checkbox, so the button is enabled at once. Its next press,
     * with step 3, goes to doNext.
     */
    private void showStep3() {
        step = 3;
        gallerel_step1.setVisibility(View.GONE);
        gallerel_step2.setVisibility(View.GONE);
        gallerel_step3.setVisibility(View.VISIBLE);
        gallerel_next_3.setEnabled(true);
        gallerel_next_3.setText(ResUtil.getString("gallerel_cancelled_account_st_16"));
        gallerel_scrollview.scrollTo(0, 0);
    }

    /**
     * Lookups and listeners are all set up before the final showStep1 call. That call touches the
     * step layouts, checkbox 1, the shared button and the scroll view.
     */
    @Override
    protected void initView() {

        bindClick("gallerel_back");
        bindClick("gallerel_next_1");
        bindClick("gallerel_next_2");
        bindClick("gallerel_next_3");
        bindClick("gallerel_bt_password_status_old");

        UserCenterTitleView gallerel_title_view = (UserCenterTitleView) getView().findViewById(ResUtil.getId("gallerel_title_view"));
        gallerel_title_view.setTitle(ResUtil.getString("gallerel_account_zhuxiao"));

        // Default used when no login user data can be read. No verification block is shown, and
        // doNext sends only verifyMethod 4.
        accountStatus = 4;

        gallerel_scrollview = (MyScrollView) getView().findViewById(ResUtil.getId("gallerel_scrollview"));

        gallerel_cancled_text_2 = (TextView) getView().findViewById(ResUtil.getId("gallerel_cancled_text_2"));
        gallerel_cancled_text_2.setMovementMethod(LinkMovementMethod.getInstance());
        String agreementText = ResUtil.getString("gallerel_cancelled_account_st_6");
        String linkText = ResUtil.getString("gallerel_cancelled_account_st_7");

        SpannableString agreementSpan = new SpannableString(agreementText);
        // The span covers the first occurrence of linkText inside agreementText. setSpan rejects a
        // negative start, so the link string needs to occur within the agreement string.
        int start = agreementText.indexOf(linkText);
        int last = start + linkText.length();


        // Opens the cancellation agreement. The URL comes from the sdkconfig module through Extend
        // and is passed as the "url" extra to ProtocolActivity, started from the SDK's current
        // activity. Any failure, including a return value that is not a String, is logged instead
        // of thrown.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LogUtil.i(TAG, "注销协议");

                try {
                    //获取注销协议
                    String url = (String) Extend.getInstance().callFunction("sdkconfig", "getUrlUaca");
                    Intent intent = new Intent(UXImpl.getInstance().getActivity(), ProtocolActivity.class);
                    intent.putExtra("url", url);
                    UXImpl.getInstance().getActivity().startActivity(intent);
                } catch (Throwable e) {
                    LogUtil.errorDB(TAG, e);
                }
            }

            // Only the link colour is changed here. The super call keeps the default underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EE2B47"));
            }
        };
        agreementSpan.setSpan(clickableSpan, start, last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        gallerel_cancled_text_2.setText(agreementSpan);


        gallerel_checkread_2 = (CheckBox) getView().findViewById(ResUtil.getId("gallerel_checkread_2"));


        // linkText is looked up again in the checkbox sentence, and the same clickableSpan is
        // attached there, so both texts open the same agreement.
        final TextView gallerel_checkread_text = (TextView) getView().findViewById(ResUtil.getId("gallerel_checkread_text"));
        String checkboxText = ResUtil.getString("gallerel_cancelled_account_st_8");

        SpannableString checkboxSpan = new SpannableString(checkboxText);

        int linkStart = checkboxText.indexOf(linkText);
        int linkEnd = linkStart + linkText.length();

        checkboxSpan.setSpan(clickableSpan, linkStart, linkEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The checkbox's own label is cleared. Its visible text is gallerel_cancled_text_22.
        gallerel_checkread_2.setText("");


        // clickableSpan2 and clickableSpan3 cover the text before and after the link. Tapping any
        // other part of the sentence toggles checkbox 2 and so fires its change listener. Both
        // spans read the field when clicked, not when created.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gallerel_checkread_2.setChecked(!gallerel_checkread_2.isChecked());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#34374C"));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                gallerel_checkread_2.setChecked(!gallerel_checkread_2.isChecked());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#34374C"));
                ds.setUnderlineText(false);
            }
        };
        // Worked example: for a 20-character sentence with the link at 8 to 12, taps on 0–8 toggle
        // the box, 8–12 open the agreement, and 12–20 toggle the box.
        checkboxSpan.setSpan(clickableSpan2, 0, linkStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        checkboxSpan.setSpan(clickableSpan3, linkEnd, checkboxText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView gallerel_cancled_text_22 = (TextView) getView().findViewById(ResUtil.getId("gallerel_cancled_text_22"));
        gallerel_cancled_text_22.setMovementMethod(LinkMovementMethod.getInstance());
        gallerel_cancled_text_22.setText(checkboxSpan);
        // A highlight colour of 0 is fully transparent, so tapping a span leaves no highlight
        // behind.
        gallerel_cancled_text_22.setHighlightColor(0);


        gallerel_next_3 = (Button) getView().findViewById(ResUtil.getId("gallerel_next_3"));
        gallerel_step1 = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_step1"));
        gallerel_step2 = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_step2"));
        gallerel_step3 = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_step3"));

        gallerel_checkread_1 = (CheckBox) getView().findViewById(ResUtil.getId("gallerel_checkread_1"));
        // Both boxes are cleared before their listeners are attached, so these calls leave the
        // button alone. showStep1(false) at the end sets the button's state.
        gallerel_checkread_1.setChecked(false);
        gallerel_checkread_2.setChecked(false);


        // Fires on taps and on setChecked calls from showStep1. It keeps the shared button enabled
        // only while the box is checked and switches its label between st_13 and st_4.
        gallerel_checkread_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gallerel_next_3.setEnabled(isChecked);
                String str = isChecked ? ResUtil.getString("gallerel_cancelled_account_st_13") : ResUtil.getString("gallerel_cancelled_account_st_4");
                gallerel_next_3.setText(str);
            }
        });

        // Same rule for checkbox 2, switching the label between st_14 and st_4. Taps on the
        // surrounding sentence reach it through the toggling spans.
        gallerel_checkread_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gallerel_next_3.setEnabled(isChecked);
                String str = isChecked ? ResUtil.getString("gallerel_cancelled_account_st_14") : ResUtil.getString("gallerel_cancelled_account_st_4");
                gallerel_next_3.setText(str);
            }
        });

        gallerel_edit_name = (EditText) getView().findViewById(ResUtil.getId("gallerel_edit_name"));
        gallerel_edit_code = (EditText) getView().findViewById(ResUtil.getId("gallerel_edit_code"));
        gallerel_edit_register_phone = (EditText) getView().findViewById(ResUtil.getId("gallerel_edit_register_phone"));
        gallerel_edit_sms = (EditText) getView().findViewById(ResUtil.getId("gallerel_edit_sms"));
        gallerel_edit_password_old = (EditText) getView().findViewById(ResUtil.getId("gallerel_edit_password_old"));
        gallerel_bt_password_status_old = (ImageView) getView().findViewById(ResUtil.getId("gallerel_bt_password_status_old"));
        gallerel_sendsms = (TextView) getView().findViewById(ResUtil.getId("gallerel_sendsms"));

        // SmsUtil is given the phone field and the send text view. Its notifier ignores both
        // success and failure.
        smsMgr = new SmsUtil(UXImpl.getInstance().getActivity(), gallerel_edit_register_phone, gallerel_sendsms, 5, "gallerel_sms_send_again", new Notifier() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailed(ErrorInfo error) {

            }
        }, true);
        smsMgr.enableSendButtonBg(false);

        // Starts with the old password masked. This needs the password field and its eye icon,
        // which are looked up just above.
        setPasswordOldStatus(true);


        UxUtil.setEditTextLeftIcon(gallerel_edit_register_phone, "gallerel_flag_mobile_x", "gallerel_flag_mobile");
        UxUtil.setEditTextLeftIcon(gallerel_edit_sms, "gallerel_flag_sms_x", "gallerel_flag_sms");
        UxUtil.setEditTextLeftIcon(gallerel_edit_code, "gallerel_flag_sfz2_x", "gallerel_flag_sfz2");
        UxUtil.setEditTextLeftIcon(gallerel_edit_name, "gallerel_flag_sfz_x", "gallerel_flag_sfz");
        UxUtil.setEditTextLeftIcon(gallerel_edit_password_old, "gallerel_flag_pwd_x", "gallerel_flag_pwd");


        LinearLayout gallerel_phone = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_phone"));
        LinearLayout gallerel_reaalname = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_reaalname"));
        LinearLayout gallerel_pwd_layout = (LinearLayout) getView().findViewById(ResUtil.getId("gallerel_pwd_layout"));
        // All three verification blocks start hidden, and the accountStatus check below reveals at
        // most one of them.
        gallerel_reaalname.setVisibility(View.GONE);
        gallerel_pwd_layout.setVisibility(View.GONE);
        gallerel_phone.setVisibility(View.GONE);


        // The login user comes back as a JSON string. If the string is empty or fails to parse,
        // accountStatus stays 4 and wenanType stays 1.
        String s = (String) Extend.getInstance().callFunction("account", "getLoginUserStr");
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject js = new JSONObject(s);
                String mobileNumber = js.optString("mobileNumber");
                boolean isVisitor = js.optBoolean("isVisitor");
                int loginType = js.optInt("loginType");
                // A bound phone number takes priority over the other fields: the user verifies by
                // SMS and gets tip type 1.
                if (!TextUtils.isEmpty(mobileNumber)) {
                    accountStatus = 1;
                    wenanType = 1;
                } else {
                    // Without a phone, a certified account verifies by name and ID card. The tip
                    // type depends on visitor state and loginType: for example, certified, not a
                    // visitor and loginType 2 gives wenanType 4.
                    boolean isCertification = js.optBoolean("isCertification");
                    if (isCertification) {
                        accountStatus = 2;
                        if (isVisitor) {
                            wenanType = 2;
                        } else {
                            if (loginType == 1) {
                                wenanType = 3;
                            } else {
                                wenanType = 4;
                            }
                        }
                    } else {
                        // Uncertified accounts get a verification step only with loginType 1,
                        // which uses the password (status 3, tip 6). Visitors (tip 5), loginType 6
                        // (tip 8) and other types (tip 7) keep accountStatus 4 and send no extra
                        // proof.
                        if (isVisitor) {
                            wenanType = 5;
                        } else {
                            if (loginType == 1) {
                                wenanType = 6;
                                accountStatus = 3;
                            } else if (loginType == 6) {
                                wenanType = 8;
                            } else {
                                wenanType = 7;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                LogUtil.errorDB(TAG, e);
            }
        }

        TextView gallerel_canclelled_ts1 = (TextView) getView().findViewById(ResUtil.getId("gallerel_canclelled_ts1"));
        TextView gallerel_canclelled_ts2 = (TextView) getView().findViewById(ResUtil.getId("gallerel_canclelled_ts2"));

        // Maps tip type to the two tip texts. Types 1, 3, 4 and 6 share st_9/st_10; 2 uses
        // st_9/st_17; 5 uses st_15/st_11; 7 and 8 use st_15/st_12. Every value initView can assign
        // is covered.
        if (wenanType == 1 || wenanType == 3 || wenanType == 4 || wenanType == 6) {
            gallerel_canclelled_ts1.setText(ResUtil.getString("gallerel_cancelled_account_st_9"));
            gallerel_canclelled_ts2.setText(ResUtil.getString("gallerel_cancelled_account_st_10"));
        } else if (wenanType == 2) {
            gallerel_canclelled_ts1.setText(ResUtil.getString("gallerel_cancelled_account_st_9"));
            gallerel_canclelled_ts2.setText(ResUtil.getString("gallerel_cancelled_account_st_17"));
        } else if (wenanType == 5) {
            gallerel_canclelled_ts1.setText(ResUtil.getString("gallerel_cancelled_account_st_15"));
            gallerel_canclelled_ts2.setText(ResUtil.getString("gallerel_cancelled_account_st_11"));
        } else if (wenanType == 7 || wenanType == 8) {
            gallerel_canclelled_ts1.setText(ResUtil.getString("gallerel_cancelled_account_st_15"));
            gallerel_canclelled_ts2.setText(ResUtil.getString("gallerel_cancelled_account_st_12"));
        }


        // Only status 1, 2 or 3 reveals a block. With status 4 the step 3 page has no input
        // fields.
        if (accountStatus == 1) {
            gallerel_phone.setVisibility(View.VISIBLE);
        } else if (accountStatus == 2) {
            gallerel_reaalname.setVisibility(View.VISIBLE);
        } else if (accountStatus == 3) {
            gallerel_pwd_layout.setVisibility(View.VISIBLE);
        }

        showStep1(false);


    }

    @Override
    protected void updateView() {

    }

    /**
     * Stops the SMS timer when the fragment is destroyed. The null check covers a destroy that
     * happens before initView has created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsMgr != null) {
            smsMgr.stopTimer();
        }
    }

    /**
     * Passes every activity result on to smsMgr unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult");
        smsMgr.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The shared button moves from step 1 to 2 to 3, and sends the request only on step 3. On
        // steps 1 and 2 it is enabled only while that page's box is checked.
        if (id == ResUtil.getId("gallerel_next_3")) {
            if (step == 3) {
                doNext();
            } else if (step == 1) {
                //用户切换到第二部
                showStep2(false);
            } else if (step == 2) {
                //用户切换到第三步
                showStep3();
            }

        } else if (id == ResUtil.getId("gallerel_bt_password_status_old")) {
            setPasswordOldStatus(!isHidePwdOld);

        } else if (id == ResUtil.getId("gallerel_back")) {

            // Back goes one page back and keeps the earlier consent checked. From step 1 it
            // removes this frame from the main view, if one is set.
            if (step == 3) {
                //此时需要返回第二步
                showStep2(true);
            } else if (step == 2) {
                showStep1(true);
            } else {
                if (mMainView != null) {
                    mMainView.removeFrame(this);
                }
            }

        } else if (id == ResUtil.getId("gallerel_next_2")) {
            // A step 2 reached through gallerel_next_1 also starts with its box cleared, like one
            // reached through the shared button.
            showStep3();

        } else if (id == ResUtil.getId("gallerel_next_1")) {
            showStep2(false);

        }
    }



    /**
     * Switches between masked and plain display, with the matching eye icon. After each switch the
     * selection moves to the end, so the caret sits after the last character.
     */
    private void setPasswordOldStatus(boolean isHide) {
        isHidePwdOld = isHide;
        if (isHidePwdOld) {
            gallerel_bt_password_status_old.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_n")));
            gallerel_edit_password_old.setTransformationMethod(PasswordTransformationMethod.getInstance());
            gallerel_edit_password_old.setSelection(gallerel_edit_password_old.getText().length());
        } else {
            gallerel_bt_password_status_old.setImageDrawable(getResources().getDrawable(ResUtil.getDrawable("gallerel_pwd_status_g")));
            gallerel_edit_password_old.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            gallerel_edit_password_old.setSelection(gallerel_edit_password_old.getText().length());
        }
    }


    /**
     * Checks run in order: phone, empty code, six-character code. The first failure shows a
     * warning toast and returns without sending anything.
     */
    private void doNextMobile(JSONObject json) {
        String phone = gallerel_edit_register_phone.getText().toString();

        // isPhoneLegal returns an error message, and an empty result means the number passed.
        String error = UxUtil.isPhoneLegal(phone);
        if (!TextUtils.isEmpty(error)) {
            ToastUtil.show(error, ToastUtil.TYPE_WARN);
            return;
        }
        String sms = gallerel_edit_sms.getText().toString();
        if (sms.length() == 0) {
            // 验证码不能为空
            ToastUtil.showRes("gallerel_mobile__sms_tips_empty", ToastUtil.TYPE_WARN);
            return;
        }

        // Only the length is checked, so any 6 characters pass. Codes of 5 or 7 characters fail
        // with the format tip.
        if (sms.length() != 6) {
            // 验证码格式不正确
            ToastUtil.showRes("gallerel_mobile__sms_tips_format", ToastUtil.TYPE_WARN);
            return;
        }
        JSONObject mobileNumberVerify = new JSONObject();
        try {
            // The UUID from Extend is sent as smsSK, alongside the number and the code.
            String suuid = Extend.getInstance().getUUID();
            mobileNumberVerify.put("mobileNum", phone);
            mobileNumberVerify.put("smsCode", sms);
            mobileNumberVerify.put("smsSK", suuid);

            // The verification object is nested in the request under this key, next to
            // verifyMethod 1.
            json.put("moblieNumberVerify", mobileNumberVerify);

            doCanclelled(json);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * The name is checked before the ID result, even though the ID validation runs first. The name
     * is trimmed, but the ID number is sent as typed.
     */
    private void doNextRealName(JSONObject json) {
        String code = gallerel_edit_code.getText().toString();
        String tips = IDCardUtil.IDCardValidate(code);
        String name = gallerel_edit_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            //姓名格式不正确
            ToastUtil.showRes("gallerel_tip_name_format", ToastUtil.TYPE_WARN);
            return;
        }
        // The IDCardValidate result is read three ways: empty means no number, "1" means valid,
        // and anything else is a format error.
        if (TextUtils.isEmpty(tips)) {
            //请输入身份证号码
            ToastUtil.showRes("gallerel_tip_idcard_empty", ToastUtil.TYPE_WARN);
            return;
        } else {
            if (!tips.equals("1")) {
                // 身份证号码格式错误
                ToastUtil.showRes("gallerel_tip_idcard_format", ToastUtil.TYPE_WARN);
                return;
            }
        }

        // Resulting request: {"verifyMethod":2,"realNameVerify":{"realName":name,"idCard":code}}.
        JSONObject realNameVerify = new JSONObject();
        try {
            realNameVerify.put("realName",name);
            realNameVerify.put("idCard", code);
            json.put("realNameVerify",realNameVerify);

            doCanclelled(json);
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Only an empty password is rejected. No length or content rule is applied here.
     */
    private void doNextPwd(JSONObject json) {
        //密码验证
        String oldPwd = gallerel_edit_password_old.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            // 密码不能为空
            ToastUtil.showRes("gallerel_password_edit_hint",   ToastUtil.TYPE_WARN);
            return;
        }
        JSONObject loginPwdVerify = new JSONObject();
        try {
            // The request carries the MD5 string from DxUtil.getMD5Str, not the typed password.
            loginPwdVerify.put("loginPwd", DxUtil.getMD5Str(oldPwd));
            json.put("loginPwdVerify", loginPwdVerify);

            doCanclelled(json);
        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Sends the finished request. The "doCancellation" send check runs first, and a blocked call
     * returns with no toast or loading view. Otherwise the send time is recorded, the loading view
     * shows, and the module call goes out.
     */
    private void doCanclelled(JSONObject json) {

        if (!UxUtil.checkSendModelEnabled("doCancellation")) {
            return;
        }
        UxUtil.setSendModelTime("doCancellation");

        showLoading();
        Extend.getInstance().callFunction("commom", "doCancellation", json, new Notifier() {

            @Override
            public void onSuccess(String data) {

                UIUtil.removeLoading();
                hideLoading();
                // The record is cleared on both outcomes, which removes the block that was set
                // before sending.
                UxUtil.clearSendModelTime("doCancellation");

                ToastUtil.showRes("gallerel_cancelled_account_tips_succ", ToastUtil.TYPE_WARN);

                // On success, finishAllBaseActivity runs before doLogout.
                DxSdk.getInstance().finishAllBaseActivity();
                DxSdk.getInstance().doLogout();

            }

            @Override
            public void onFailed(ErrorInfo error) {
                UIUtil.removeLoading();
                hideLoading();
                UxUtil.clearSendModelTime("doCancellation");

                // On failure, the error goes to ShowTokenInvalid together with the hosting
                // activity.
                DxSdk.getInstance().ShowTokenInvalid(getActivity(), error, true);
            }
        });
    }

    /**
     * Builds the request with verifyMethod set to accountStatus and hands it to the validator for
     * that status; status 4 is sent as is. Example: with a bound phone, accountStatus is 1 and
     * doNextMobile adds moblieNumberVerify. When a validator rejects the input, no request is
     * sent.
     */
    private void doNext() {
        LogUtil.i(TAG, "verifyMethod: " + accountStatus);
        JSONObject json = new JSONObject();
        try {
            json.put("verifyMethod", accountStatus);

            if (accountStatus == 1) {

                doNextMobile(json);

            } else if (accountStatus == 2) {

                doNextRealName(json);

            } else if (accountStatus == 3) {

                doNextPwd(json);
            } else {
                //无需额外验证，直接注销
                doCanclelled(json);
            }

        } catch (JSONException e) {
            LogUtil.errorDB(TAG, e);
        }
    }

}
