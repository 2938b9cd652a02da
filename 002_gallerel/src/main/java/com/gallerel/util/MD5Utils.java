package com.gallerel.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the UTF-8 bytes of a text: 32 lowercase hex characters, or the password form.
 */
public class MD5Utils {

    // The password hash that is sent and stored for an account: the middle 16 hex characters in
    // upper case, the form DxUtil.getMD5Str gives, which the cancellation screens send.
    public static String getMD5Str(String str) {
        return getMD5Str32(str).substring(8, 24).toUpperCase();
    }

    public static String getMD5Str32(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
