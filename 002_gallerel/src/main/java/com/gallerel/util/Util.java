/*
 * Small static helpers: a local-time timestamp string, an 11-digit mobile number check, the
 * default zone's whole-hour UTC offset and a showStyle setting read from a JSON asset.
 */
package com.gallerel.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Util {
    public static final String REGEX_MOBILE = "^1\\d{10}$";
    private static final int PHONE_NUMBER_LEN = 11;

    /**
     * Formats the current time in the device default time zone.
     */
    public static String getTimeStamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    public static boolean isPhoneLegal(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Anything but 11 characters is rejected before the pattern is compiled. The regex then
        // requires a leading 1 and ten more digits, so "13800000000" passes and "23800000000"
        // fails.
        if (phoneNumber.length() < PHONE_NUMBER_LEN || phoneNumber.length() > PHONE_NUMBER_LEN) {
            return false;
        }
        String REGEX_MOBILE = "^1\\d{10}$";
        Pattern p = Pattern.compile(REGEX_MOBILE);
        Matcher m = p.matcher(phoneNumber);
        if (!m.matches()) {
            return false;
        }
        return true;
    }


    public static String getGmtTimeZone() {
        // Integer division drops partial hours, so UTC+5:30 gives "+5" and UTC-3:30 gives "-3".
        // getOffset includes daylight saving at the current moment.
        int offset = (int) (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
        return offset >= 0 ? ("+" + offset) : ("" + offset);
    }


    /**
     * Lines are joined without separators, which JSON parsing tolerates. A missing file,
     * unparsable content or a missing key all leave the default of 1.
     */
    public static int getShowStyleFromAssets(Context context){
        int showStyle = 1;
        try (InputStream is = context.getAssets().open("gallerel_show_style.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            String jsonStr = sb.toString();
            JSONObject json = new JSONObject(jsonStr);
            showStyle = json.optInt("showStyle", 1);
            LogUtil.i("Util", "showStyle: " + showStyle);
        } catch (IOException e) {
            LogUtil.e("Util", "\u8bfb\u53d6assets\u6587\u4ef6\u5931\u8d25: " + e.getMessage());
        } catch (Exception e) {
            LogUtil.e("Util", "\u89e3\u6790JSON\u5931\u8d25: " + e.getMessage());
        }
        return showStyle;
    }
}
