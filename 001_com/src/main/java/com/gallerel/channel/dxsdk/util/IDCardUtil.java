package com.gallerel.channel.dxsdk.util;

import java.util.Calendar;

/**
 * Checks a resident ID number (GB 11643): 18 characters, a province code, a real birth date not in
 * the future, and the check character of the ISO 7064 MOD 11-2 sum.
 */
public class IDCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";
    private static final String PROVINCE_CODES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
            + "50,51,52,53,54,61,62,63,64,65,71,81,82,";

    /**
     * Returns "1" when the number is valid, "" for empty input, and otherwise a message saying
     * what is wrong.
     */
    public static String IDCardValidate(String idCard) {
        if (idCard == null || idCard.length() == 0) {
            return "";
        }
        if (idCard.length() != 18) {
            return "身份证号码长度应该为18位";
        }
        String body = idCard.substring(0, 17);
        for (int i = 0; i < body.length(); i++) {
            if (body.charAt(i) < '0' || body.charAt(i) > '9') {
                return "身份证号码前17位应该都为数字";
            }
        }
        if (!PROVINCE_CODES.contains("," + idCard.substring(0, 2) + ",")) {
            return "身份证地区编码错误";
        }
        if (!isBirthday(Integer.parseInt(idCard.substring(6, 10)), Integer.parseInt(idCard.substring(10, 12)),
                Integer.parseInt(idCard.substring(12, 14)))) {
            return "身份证出生日期无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        char check = CHECK_CODES.charAt(sum % 11);
        if (Character.toUpperCase(idCard.charAt(17)) != check) {
            return "身份证校验码错误";
        }
        return "1";
    }

    private static boolean isBirthday(int year, int month, int day) {
        if (year < 1800 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(year, month - 1, 1);
        if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        birth.set(Calendar.DAY_OF_MONTH, day);
        return !birth.after(Calendar.getInstance());
    }
}
