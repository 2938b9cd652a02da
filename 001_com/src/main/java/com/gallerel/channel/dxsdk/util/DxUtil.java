/*
 * Static helpers for the SDK's screens and channel code: toggling title-bar views, masking an
 * identity number or a name for display, validating sub-account names and account strings,
 * converting between dp and px, building a 16-character uppercase MD5 string, joining a JSON array
 * and reading the window's soft-input mode. The methods are independent of each other, except the
 * float-ball getter and setter, which share one static flag that lasts for the whole process.
 */
package com.gallerel.channel.dxsdk.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.gallerel.util.LogUtil;
import com.gallerel.util.ResUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;

public class DxUtil {
    private static boolean _isLeft = true; // 悬浮球位置，为true表示左边。

    /**
     * The logo image and the logo are mutually exclusive: isBgVisible shows gallerel_logo_img and
     * hides gallerel_logo, and false does the reverse. Views absent from the current layout are
     * skipped.
     */
    public static void setTitleBarStatus(Activity mActivity, boolean isBackVisible, final boolean isBgVisible, boolean isServiceVisible) {
        final View bg = mActivity.findViewById(ResUtil.getId("gallerel_logo_img"));
        final int bgV = isBgVisible ? View.VISIBLE : View.GONE;
        if (bg != null) {
            bg.setVisibility(bgV);
        }

        final View logo  =  mActivity.findViewById(ResUtil.getId("gallerel_logo"));
        final int logoV = isBgVisible ? View.GONE : View.VISIBLE;
        if (logo != null) {
            logo.setVisibility(logoV);
        }

        View back = mActivity.findViewById(ResUtil.getId("gallerel_back"));
        int backV = isBackVisible? View.VISIBLE : View.GONE;
        if (back != null) {
            back.setVisibility(backV);
        }

        View kf = mActivity.findViewById(ResUtil.getId("gallerel_kf"));
        int kfV = isServiceVisible? View.VISIBLE : View.GONE;
        if (kf != null) {
            kf.setVisibility(kfV);
        }
    }

    /**
     * 身份证处理，第7到14位替换为*
     * @param idNumber
     * @return idNumber
     */
    public static String desensitizeIDCard(String idNumber) {
        // Input shorter than 14 characters is returned unchanged; otherwise indexes 6 to 13 are
        // masked, so 123456789012345678 becomes 123456********5678.
        if (idNumber == null || idNumber.length() < 14) {
            return idNumber;
        }
        char[] arrayCode = idNumber.toCharArray();
        for (int i = 6; i < 14 ; i++) {
            arrayCode[i] = '*';
        }
        return new String(arrayCode);
    }

    /**
     * 姓名处理，保留首字，其余替换为*
     * @param name
     * @return name
     */
    public static String desensitizeName(String name) {
        // A null or empty name comes back as is, and a one-character name gets no asterisks.
        if (name == null || name.isEmpty()) {
            return name;
        }
        StringBuilder desensitizedName = new StringBuilder();
        for (int i = 0; i < name.length() - 1; i++) {
            desensitizedName.append("*");
        }
        // Keeps the first UTF-16 char and appends one asterisk for each remaining char, so abc
        // becomes a**.
        return name.substring(0, 1) + desensitizedName.toString();
    }



    /***
     *  检查副账户名长度是否为4到8位
     * @param subname
     * @return
     */
    public static boolean checkSubName(String subname) {
        if (TextUtils.isEmpty(subname))
            return false;
        return subname.length() >= 4 && subname.length() <= 8;
    }

    public static boolean checkAccount(String account) {
        if (TextUtils.isEmpty(account))
            return false;
        // Length is checked before the regex so out-of-range input is rejected without matching;
        // the pattern itself accepts only 6 to 18 characters from 0-9, A-Z and a-z, and its
        // lookahead also constrains the first character.
        if (account.length() < 6 || account.length() > 18)
            return false;
        String pwdRule = "^(?=[a-zA-z]+)[0-9A-Za-z]{6,18}$";
        return account.matches(pwdRule);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale;
        try {
            scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at
            // density 1.5 gives 4.5 + 0.5 = 5 px.
            return (int) (dpValue * scale + 0.5f);
        } catch (Throwable t) {
        }
        // If reading the density throws, for example on a null context, the dp value is returned
        // truncated, as if density were 1.
        return (int) dpValue;
    }

    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Math.round yields a whole number, so the float result has no fraction: 45 px at density
        // 3.0 gives 15.0.
        return Math.round(pxValue / scale);
    }

    public static String getMD5Str(String str) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.errorDB("getMD5Str",e);
        } catch (UnsupportedEncodingException e) {
            LogUtil.errorDB("getMD5Str",e);
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        // Each byte is masked to 0..255 and written as two lowercase hex digits, with a single
        // digit padded by a leading 0, so 16 digest bytes give 32 characters.
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        // Only characters 8 to 23 of the 32-digit hex string are kept and then uppercased, so the
        // returned string is 16 characters long.
        return md5StrBuff.substring(8, 24).toString().toUpperCase();

    }

    public static boolean isLeftFloatView() {
        return _isLeft;
    }

    /**
     * Stored in the single static field, so the last call wins for every caller in the process.
     */
    public static void setLeftFloatView(boolean isleft) {
        _isLeft = isleft;
    }


    public static String convertJsonArrayToString(JSONArray jsonArray) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Elements are read with getString, which renders numbers and booleans as text, and
            // commas go only between elements, so [1,"a"] gives 1,a and an empty array gives an
            // empty string.
            for (int i = 0; i < jsonArray.length(); i++) {
                stringBuilder.append(jsonArray.getString(i));
                if (i < jsonArray.length() - 1) {
                    stringBuilder.append(",");
                }
            }
        }catch (Throwable t){
            // On an exception the text built so far is returned instead of an error.
            t.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /** 获取当前窗口的软键盘输入模式 */
    public static int getSoftMode(Activity activity){
        // The int combines the state and adjust flags defined in WindowManager.LayoutParams.
        int mode = activity.getWindow().getAttributes().softInputMode;
        LogUtil.i("DxUtil", "getSoftMode-> "+ mode);
        return mode;
    }
}
