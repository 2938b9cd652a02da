/*
 * Keeps verification tickets for two business types in static fields. Type 1 lives only in memory;
 * type 2 is also persisted as Base64-encoded JSON under SLIDE_SAVE_KEY_SMS and reloaded by
 * initApplication. saveData builds a record from a server response, getTicket returns its token
 * only while it is usable, consumeTicket spends one use of a count-based ticket, and
 * clearInvalidTicket drops it. Every method ignores any other business type.
 */
package com.gallerel.util;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallerel.common.DataCache;
import com.gallerel.core.UXImpl;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SlideUtil {
    private static String TAG = "SlideUtil";
    private static final String SLIDE_SAVE_KEY_SMS = "com.gallerel.channel.dxsdk.SlideUtil.SMS";
    private static final String SLIDE_SAVE_KEY_REGIEST = "com.gallerel.channel.dxsdk.SlideUtil.regiest";

    static SlideData slideDataRegiest;

    static SlideData slideDataSms;

    public static void initApplication(Application app) {
        slideDataSms = initData(app, SLIDE_SAVE_KEY_SMS);
    }

    /**
     * Returns null when nothing is stored under the key or when the decoded text cannot be parsed
     * into SlideData.
     */
    private static SlideData initData(Application app, String key) {
        String ticketInfo = SPUtil.getInstance(app).getString(key);
        String bcodeStr = "";
        if (!TextUtils.isEmpty(ticketInfo)) {
            byte[] decoded = Base64Util.getDecoder().decode(ticketInfo);
            try {
                bcodeStr = new String(decoded, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.errorDB(TAG, e);
            }
        }
        LogUtil.i(TAG, "\u7968\u636e\u4fe1\u606f\uff1a" + bcodeStr);
        if (!TextUtils.isEmpty(bcodeStr)) {
            try{
                Gson gson = new Gson();
                Type listType = new TypeToken<SlideData>() {
                }.getType();
                return gson.fromJson(bcodeStr, listType);
            } catch (Throwable e){
                LogUtil.errorDB(TAG, e);
            }
        }
        return null;
    }

    private static void saveSms() {
        Gson gson = new GsonBuilder()
                .disableHtmlEscaping()
                .create();
        // After clearInvalidTicket(2), slideDataSms is null and Gson writes "null", so reloading
        // the stored value yields null again.
        String jsonString2 = gson.toJson(slideDataSms);
        LogUtil.d(TAG, jsonString2);
        String bs = Base64Util.getEncoder().encodeToString(jsonString2.getBytes());
        SPUtil.getInstance(UXImpl.getInstance().getApplication()).put(SLIDE_SAVE_KEY_SMS, bs);
    }


    public static String getTicket(String princpal, int bussinessType) {
        SlideData slideData = null;
        if (bussinessType == 1) {
            slideData = slideDataRegiest;
        } else if (bussinessType == 2) {
            slideData = slideDataSms;
        }
        if (slideData == null || TextUtils.isEmpty(princpal)) {
            return "";
        }
        // Type 3 tickets are count-based: the token is returned while count > 0 and the principal
        // matches the one saved with the ticket.
        if (slideData.type == 3) {
            if (slideData.count > 0 && princpal.equals(slideData.princpal)) {
                LogUtil.i(TAG, "data count:" + slideData.count + "  " + slideData.princpal);
                LogUtil.i(TAG, "data token:" + slideData.token);
                return slideData.token;
            }
        } else {
            // Other types are time-based and do not compare the principal. endTime is the parsed
            // responseTime in epoch milliseconds plus expires * 1000; with expires 300, the token
            // is returned while getServerTime() is below T + 300000.
            long timeNoew = DataCache.getInstance().getServerTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date parse = simpleDateFormat.parse(slideData.responseTime);
                long time = parse.getTime();
                long endTime = time + slideData.expires * 1000L;
                long sty = timeNoew - endTime;
                if (sty >= 0) {
                    return "";
                } else {
                    return slideData.token;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return "";
    }


    /**
     * Only a type-2, count-based ticket is decremented and re-persisted. Once count reaches 0,
     * getTicket returns "".
     */
    public static void consumeTicket(int bussinessType) {
        SlideData slideData = null;
        if (bussinessType == 2) {
            slideData = slideDataSms;
        }
        if (slideData == null) {
            return;
        } else {
            if (slideData.type == 3) {
                slideData.count--;
                saveSms();
            }
        }

    }


    //清除无效票据
    public static void clearInvalidTicket(int bussinss) {
        // Type 1 is cleared only in memory; for type 2 the stored entry is overwritten as well.
        if (bussinss == 1) {
            slideDataRegiest = null;
        } else if (bussinss == 2) {
            slideDataSms = null;
            saveSms();
        }
    }

    public static void saveData(JSONObject msg, String princpal, int bussinss) {

        SlideData slideData = new SlideData();
        try {
            // optLong, optInt and optString give 0 or "" for missing keys, so a type-3 response
            // without count is unusable at once.
            slideData.count = msg.optLong("count");
            slideData.expires = msg.optLong("expires");
            slideData.token = msg.optString("ticket");
            slideData.type = msg.optInt("type");
            slideData.princpal = princpal;
            // getTicket later parses this value with the pattern yyyy-MM-dd HH:mm:ss, so
            // time-based tickets need it in that form.
            slideData.responseTime = DataCache.getInstance().getServerTimeTamp();
            if (bussinss == 1) {
                slideDataRegiest = slideData;
            } else if (bussinss == 2) {
                slideDataSms = slideData;
                saveSms();
            }
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * The field names are the JSON keys Gson writes and reads, so renaming one drops values
     * already persisted.
     */
    static class SlideData {
        String token = "";
        int type = 0; // type=3 按次数，其他按过期时间
        long expires = 0; //有效时间，单位秒
        long count = 0; // 剩余次数
        String responseTime = "";//响应时间戳
        String princpal;
    }


}
