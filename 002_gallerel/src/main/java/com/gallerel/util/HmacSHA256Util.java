package com.gallerel.util;

import android.text.TextUtils;

import com.gallerel.common.UrlConsts;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signature: HMAC-SHA256, keyed by the UTF-8 bytes of key, over the canonical form of the
 * JSON object, written as 64 lowercase hex characters.
 * Canonical form: the top-level keys sorted (String order), each written as key=value and joined
 * by "&"; the key "sign" and keys whose value is empty or null are skipped. A string value is
 * taken as it is, any other value as its JSON text (numbers, true/false, nested objects).
 * For example {"b":"2","a":1,"c":"","sign":"x"} signs "a=1&b=2".
 */
public class HmacSHA256Util {

    // The gateway request form (key = hk, sent to the backend inside tk). The api is already in
    // the object as "method", so the signature is the same as the two-argument form.
    public static String SignDesposit(JSONObject obj, String key, UrlConsts api) throws Exception {
        return SignDesposit(obj, key);
    }

    public static String SignDesposit(JSONObject obj, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] digest = mac.doFinal(canonical(obj).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    static String canonical(JSONObject obj) {
        List<String> keys = new ArrayList<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            Object value = obj.opt(k);
            if ("sign".equals(k) || value == null || JSONObject.NULL.equals(value)) {
                continue;
            }
            String text = String.valueOf(value);
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(text);
        }
        return sb.toString();
    }
}
