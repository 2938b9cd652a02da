/*
 * Enforces a daily limit of MAX_CP_COUNT (2) SMS sends per mobile number. Send dates are kept in
 * an in-memory map mirrored in the SQLite table uxsms. initApplicition loads the table on the
 * single-thread executor, drops every date that is not today and rewrites the table. addRecord
 * appends today's date to both the map and the table. cipherInvalid records the full quota at
 * once. getSmsDtoKey counts today's entries for a number and returns either a key or "" when the
 * switch is off or the quota is used up.
 */
package com.gallerel.core;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.gallerel.common.SdkConfig;
import com.gallerel.entity.SmsItemDto;
import com.gallerel.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public  class SmsMgr {
    private static final String TB_NAME = "uxsms";
    private static final String TAG = "SmsMgr";
    private static final int MAX_CP_COUNT = 2;
    private static final ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    private Map<String, List<String>> smsData = new HashMap<>();

    private static volatile SmsMgr instance = null;

    public static SmsMgr getInstance() {
        if (instance == null) {
            synchronized (SmsMgr.class) {
                if (instance == null) {
                    instance = new SmsMgr();
                }
            }
        }
        return instance;
    }

    public void initApplicition(Application application) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Same monitor as the synchronized addRecord, so records added while loading wait
                // until smsData has been replaced.
                synchronized (SmsMgr.this) {
                    smsData = getDataFromDB();
                    deleteExpiredAsync();
                }
            }
        });
    }

    //添加记录：有手机号就正常添加,没有就新建
    public synchronized void addRecord(String mobile) {
        // Dates are yyyy-MM-dd strings, and every later check compares them by exact string
        // equality.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        if (!smsData.containsKey(mobile)) {
            //不存在这个手机号 手机号记录
            smsData.put(mobile, new ArrayList<String>());
        }
        smsData.get(mobile).add(today);

        SQLiteHelper.getInstance().addRecord(TB_NAME,converSmsToContentValues(mobile, today));
    }

    //删除过期
    private void deleteExpiredAsync() {
        LogUtil.i(TAG,"deleteExpiredAsync");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());// 格式转换为年月日
        //对比遍历
        for (String key : smsData.keySet()) {
            Iterator<String> valueIterator = smsData.get(key).iterator();
            while (valueIterator.hasNext()) {
                String sms = valueIterator.next();
                // Any date other than today is dropped, past or future, so after pruning each list
                // holds only today's sends.
                if (!today.equals(sms)) {
                    //过期
                   valueIterator.remove();
                }
            }

        }
        //对比遍历之后 这里部分有为null  有empty
        Iterator<Map.Entry<String, List<String>>> iterator = smsData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<String>> entry = iterator.next();
            // Lists emptied by the first pass are removed so the map keeps only numbers with sends
            // today.
            if (entry.getValue()==null || entry.getValue().size()==0){
                iterator.remove();
            }
        }
        LogUtil.i(TAG,"deleteExpiredAsync2= "+ smsData.toString());
        //更新数据库：先全部清空，再全部写入内存中的数据
        SQLiteHelper.getInstance().delete(TB_NAME,null, null);//删除全部表数据
        syncDataToDB(smsData);//更新数据库：
    }


    public void   cipherInvalid(String mobile){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //循环添加
                for (int i =0; i<MAX_CP_COUNT; i++){
                    // Two records mean today's count reaches 2, so getSmsDtoKey returns "" for
                    // this number for the rest of the day.
                    addRecord(mobile);
                }
            }
        });
    }

    public String getSmsDtoKey(String mobile) {
        if (TextUtils.isEmpty(mobile)){
            return "";
        }
        if (!SdkConfig.IsSmsSw()){
            return "";
        }
        long cur = System.currentTimeMillis() / 1000;
        // A number with no entry has the full quota, so the key is mobile + ".2." + epoch seconds
        // + "@signal".
        if (!smsData.containsKey(mobile)) {//不存在手机号
            //计算格式化
            String key = mobile+"."+MAX_CP_COUNT+"."+cur+ "@signal";
            LogUtil.i(TAG,"getSmsDtoKey7  "+key);
            return key;
        }

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int ablecount = MAX_CP_COUNT;

        List<String> sp = smsData.get(mobile);
        if (sp != null){
            for (String date : sp) {
                // Only entries dated today count, so stale entries from before pruning do not use
                // up quota; for example, one send today gives ablecount 2-1=1 and a key, while two
                // give 0 and "".
                if (!TextUtils.isEmpty(date) && today.equals(date)) {
                    ablecount--;
                }
            }
        }
        LogUtil.i(TAG,"getSmsDtoKey4  "+ablecount);
        if (ablecount<=0){
            return "";
        }
        return mobile+"."+MAX_CP_COUNT+"."+cur+ "@signal";
    }

    private SmsItemDto convertCursorToSmsDto(Cursor cursor) {
        String mobile = cursor.getString(getColumnIndex(cursor, "mobile"));
        String date = cursor.getString(getColumnIndex(cursor, "date"));
        return new SmsItemDto(mobile, date);
    }

    private int getColumnIndex(Cursor cursor, String key) {
        return cursor.getColumnIndex(key);
    }

    private void  syncDataToDB(Map<String, List<String>> tmpData) {
        //循环添加
        for (String key : tmpData.keySet()) {
            for (String date : tmpData.get(key)) {
                ContentValues values = converSmsToContentValues(key, date);
                SQLiteHelper.getInstance().addRecord(TB_NAME,values);
            }
        }
    }

    private ContentValues converSmsToContentValues(String mobile, String date) {
        ContentValues values = new ContentValues();
        values.put("mobile", mobile);
        values.put("date", date);
        return values;
    }

    private Map<String, List<String>> getDataFromDB() {
        Cursor cursor = null;
        Map<String, List<String>> sData = new HashMap<>();
        try {
            // Reads every row; rows with an empty mobile are skipped, and if reading fails the map
            // built so far is returned.
            cursor = SQLiteHelper.getInstance().query(TB_NAME,null,null,null,null,null);
            while (cursor.moveToNext()) {
                SmsItemDto sdo = convertCursorToSmsDto(cursor);
                if (!TextUtils.isEmpty(sdo.getMobile())) {
                    if (!sData.containsKey(sdo.getMobile())) {
                        sData.put(sdo.getMobile(), new ArrayList<String>());
                    }
                    sData.get(sdo.getMobile()).add(sdo.getDate());
                }
            }
            cursor.close();
            // Nulling the cursor after closing it stops the finally block from closing it a second
            // time.
            cursor = null;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sData;
    }
}
