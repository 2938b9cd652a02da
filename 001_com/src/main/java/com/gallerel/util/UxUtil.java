/*
 * Static helpers that validate phone numbers and passwords, mask phone numbers, throttle sends per
 * principal and drive the slider verification flow. The throttle state lives in the shared
 * sendModelTimes map: setSendModelTime writes it, checkSendModelEnabled reads it and
 * clearSendModelTime clears it. The slider flow either starts SlideActivity for a result or
 * requests a code through Extend and posts the outcome with MsgController.
 */
package com.gallerel.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.gallerel.common.RequestCode;
import com.gallerel.common.MsgController;
import com.gallerel.core.LogHelper;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.notifier.Notifier;
import com.gallerel.open.Extend;
import com.gallerel.ui.SlideActivity;
import com.gallerel.ui.UIUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

public class UxUtil {
    public static final String REGEX_MOBILE = "^1\\d{10}$";
    /**
     * Maps each principal to the System.currentTimeMillis() value of its last send; being static,
     * it is shared by every caller in the process.
     */
    public static final HashMap<String, Long> sendModelTimes = new HashMap<>();

    /**
     * True when there is no recorded send or once 1000 ms have passed since it: a send recorded at
     * 5000 ms gives false at 5600 and true at 6000.
     */
    public static boolean checkSendModelEnabled(String principal) {
        boolean enable = false;
        if (!sendModelTimes.containsKey(principal)) {
            LogHelper.log("not containsKey: ", principal, "DxUtil");
            enable = true;
        } else {
            long lastSendTime = sendModelTimes.get(principal);
            LogUtil.i("DxUtil", "sendTime: " + (System.currentTimeMillis() - lastSendTime));
            if (System.currentTimeMillis() - lastSendTime >= 1000) {
                enable = true;
            }
        }
        return enable;
    }

    public static void clearSendModelTime(String principal) {
        if (sendModelTimes.containsKey(principal)) {
            LogUtil.i("DxUtil", "clearSendModelTime: " + principal);
            sendModelTimes.remove(principal);
        }
    }

    /**
     * An empty string means the number is acceptable. Otherwise it returns the input hint for
     * empty text, or the format tip for a length other than 11 or for text that is not 1 followed
     * by ten digits, such as "23456789012".
     */
    public static String isPhoneLegal(String str) {
        String val = "";
        if (TextUtils.isEmpty(str)) {
            return ResUtil.getString("gallerel_mobile_edit_hint");
        }
        if (str.length() < 11 || str.length() > 11) {
            val = ResUtil.getString("gallerel_mobile__tips_format");
        } else if (!Pattern.compile(REGEX_MOBILE).matcher(str).matches()) {
            val = ResUtil.getString("gallerel_mobile__tips_format");
        }
        return val;
    }

    public static void showSliderGenerate(Activity activity, String principal, int bussinessType) {
        Intent intent = new Intent(activity, SlideActivity.class);
        intent.putExtra("princpal", principal);
        intent.putExtra("bussinessType", bussinessType);
        activity.startActivityForResult(intent, RequestCode.SLIDE);
    }

    public static void setEditTextLeftIcon(EditText editText, String iconName, String colExtend) {
    }

    public static void setEditTextLeftIcon(EditText editText, String iconName, String colExtend, final String colName) {
         // Replaces any focus listener already set on the field; gaining focus with a non-empty
         // colName reports it through Extend.
         editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public  void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(colName)) {
                    Extend.getInstance().callFunction("commom", "reportCollection4Succ",colName);
                }
            }
        });
    }

    public static boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        if (password.length() < 8 || password.length() > 16) {
            return false;
        }
        // Each character must lie in 0x21 to 0x7E, which is printable ASCII without space, so
        // "pass word1" fails.
        return password.matches("^[\\x21-\\x7E]{8,16}$");
    }

    public static void getSliderGenerate(Activity activity, String principal, int bussinessType) {
        // Both callbacks remove the loading indicator before posting the fail or success message;
        // failure also shows the error as a toast.
        Extend.getInstance().callFunction("commom", "getSliderGenerate", principal, bussinessType, new Notifier() {
            public void onFailed(ErrorInfo errorInfo) {
                UIUtil.removeLoading();
                ToastUtil.show(errorInfo);
                MsgController.sendMsg(MsgController.MSG_REFER_SLIDE_FAIL, errorInfo);
            }

            public void onSuccess(String code) {
                UIUtil.removeLoading();
                MsgController.sendMsg(MsgController.MSG_REFER_SLIDE_SUCC, code);
            }
        });
    }

    public static void setSendModelTime(String principal) {
        LogHelper.log("setSendModelTime: ", principal, "DxUtil");
        sendModelTimes.put(principal, System.currentTimeMillis());
    }

    public static String maskPhoneNumber(String phone) {
        if (phone != null && phone.length() >= 11) {
            // Keeps the first three characters and everything from index 7, so "13812345678"
            // becomes "138****5678".
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }

}
