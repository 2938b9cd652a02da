/*
 * Small URL helpers: a scheme prefix check, and a query-string builder whose result getUrl appends
 * after "?".
 */
package com.m3839.sdk.common.util;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class UrlUtils {

    public static boolean isAllowedUrl(String url) {
        return url.startsWith("http://")
                || url.startsWith("https://")
                || url.startsWith("file://")
                || url.startsWith("about://");
    }

    public static String getUrl(String url, Map<String, Object> params) {
        String data = buildParams(params);
        if (data != "") {
            url += "?" + data;
        }
        return url;
    }

    /**
     * Only values are URL-encoded; keys are appended as they are, in the map's iteration order. A
     * map holding q="a b" and then n=null gives "q=a+b&n=null".
     */
    public static String buildParams(Map<String, Object> formData) {
        if (formData == null || formData.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        Iterator<String> iterator = formData.keySet().iterator();
        while (iterator.hasNext()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            String name = iterator.next();
            LogUtils.i("UrlUtils", "param key:" + name + ",value:" + formData.get(name));
            sb.append(name);
            sb.append("=");
            sb.append(URLEncoder.encode(String.valueOf(formData.get(name))));
        }
        return sb.toString();
    }
}
