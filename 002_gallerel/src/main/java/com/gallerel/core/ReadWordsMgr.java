package com.gallerel.core;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.gallerel.open.Extend;
import com.gallerel.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tracks when each sub-account last opened each work order, both in memory and in table
 * ux_work_order_info, and reports the unread order ids to the platform.
 */
public class ReadWordsMgr {
    private static String TAG = "ReadWordsMgr";
    private static final String mTableName = "ux_work_order_info";
    private static final ExecutorService mThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Maps sub-account id to work order id to read record. It holds reads not yet sent by the
     * heartbeat, and deleateReadOrders removes them once they are sent.
     */
    private HashMap<String,HashMap<String,WordersInfoPO>> readWords =new HashMap<>();
    /**
     * Mirrors every row of the table. It is searched by work_order_id plus subAccId.
     */
    private List<WordersInfoPO> workReadInfos = new ArrayList<>();
    private JSONArray workOrdersSer = new JSONArray();

    /**
     * Loads the table on the single background thread. Until that load finishes, workReadInfos is
     * an empty list.
     */
    public void initApplication(Application application) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getWorkReadInfosFromDB();
            }
        });
    }

    private int getColumnIndex(Cursor cursor, String key) {
        return cursor.getColumnIndex(key);
    }

    /**
     * Always sends the full unread list, not only the changes, so an empty list still goes out.
     */
    private void updateReadWorkStatus(List<String> orders){//通知平台
        Extend.getInstance().callFunction("officialandriod", "updateReadWorkStatus", new Object[]{orders});
    }

    /**
     * Builds a fresh list and replaces the old one. If a row fails, the rows read before it are
     * kept.
     */
    private void getWorkReadInfosFromDB() {
        Cursor cursor = SQLiteHelper.getInstance().query(mTableName, null, null, null, null, null);
        workReadInfos = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                WordersInfoPO workInfo = new WordersInfoPO();
                workInfo.last_rea_time = cursor.getLong(getColumnIndex(cursor, "last_rea_time"));
                workInfo.subAccId = cursor.getString(getColumnIndex(cursor, "subAccId"));
                workInfo.work_order_id = cursor.getString(getColumnIndex(cursor, "work_order_id"));
                workReadInfos.add(workInfo);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        LogUtil.i(TAG,"初始工单信息："+workReadInfos.size());
    }

    private static volatile ReadWordsMgr instance = null;

    public static ReadWordsMgr getInstance() {
        if (instance == null) {
            synchronized (ReadWordsMgr.class) {
                if (instance == null) {
                    instance = new ReadWordsMgr();
                }
            }
        }
        return instance;
    }
    public void updateWorkOrders(JSONArray workOrders){
        // A null list keeps the previous orders and sends nothing.
        if (workOrders==null){
            return;
        }
        workOrdersSer=workOrders;
        updateReadWorkStatus(getUnreadWorkOrders());
    }
    /**
     * For each order, a local read record of the current sub-account overrides the server's unread
     * flag. The server flag is used only when no local record exists.
     */
    public  List<String> getUnreadWorkOrders(){
        List<String> unreadIds = new ArrayList<>();
        String subAccId = AccountMgr.getInstance().getSubAccountId();
        // upTime is parsed at second precision in the device time zone. A bad upTime or item skips
        // only that order, because each iteration catches its own failure.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for(int i=0;i<workOrdersSer.length();i++){
            try {
                JSONObject obj = workOrdersSer.getJSONObject(i);
                String id = obj.optString("id");

                WordersInfoPO readRecord = null;
                for (WordersInfoPO wp:workReadInfos){
                    if (wp.work_order_id.equals(id) && wp.subAccId.equals(subAccId)) {
                        readRecord=wp;
                        break;
                    }
                }
                if (readRecord!=null) {
                    String upTime = obj.optString("upTime");
                    //String时间转 Date
                     Date parse = dateFormat.parse(upTime);
                     long stime = parse.getTime();

                    // Example: read at 1000 ms and upTime parsed to 2000 ms gives unread. Equal
                    // times count as read.
                    if (readRecord.last_rea_time < stime) {
                        LogUtil.i(TAG,"读取时间小于回复时间 显示红点");
                        unreadIds.add(id);
                    } else {
                        LogUtil.i(TAG,"读取时间大于等于于回复时间  不显示红点");
                    }
                }else{
                    //在用户读取之前应该判断红点状态
                    boolean unread=obj.optBoolean("unread");
                    //用户读取之前 要判断服务端红点状态
                    LogUtil.i(TAG,"本地没有这个工单读取记录 "+id+"  红点状态： "+unread);
                    if (unread){
                        unreadIds.add(id);
                    }
                }
            } catch (Throwable throwable) {
                LogUtil.errorDB(TAG,throwable);
            }
        }
        LogUtil.i(TAG,"getUnreadWorkOrders= "+unreadIds.size());
        return unreadIds;
    }
    /**
     * Removes only the ids sent in the last heartbeat, so orders read after that snapshot stay
     * pending. A null list, no sub-account, or no entry does nothing.
     */
    public void deleateReadOrders(List<String> orderIds){
        if (orderIds==null){
            return;
        }
        String subAccId = AccountMgr.getInstance().getSubAccountId();
        if (TextUtils.isEmpty(subAccId)) {
            return;
        }
        HashMap<String, WordersInfoPO> rs = readWords.get(subAccId);
        if (rs==null){
            return;
        }

        for (int i=0; i<orderIds.size(); i++){
            rs.remove(orderIds.get(i));
        }
        LogUtil.i(TAG,"心跳完成 > " + rs.isEmpty());
    }
    /**
     * Returns null, not an empty list, when there is no sub-account or nothing is pending. The
     * list is a new copy of the keys.
     */
    public List<String> getReadOrders() {
        String subAccId = AccountMgr.getInstance().getSubAccountId();
        if (TextUtils.isEmpty(subAccId)) {
            return null;
        }
        HashMap<String, WordersInfoPO> rs = readWords.get(subAccId);
        if (rs==null){
            return null;
        }
        List<String> keyList = new ArrayList<>(rs.keySet());
        LogUtil.i(TAG,"getReadOrders->"+keyList.toString());
        return keyList;
    }

    /**
     * Records a read twice: once in the pending map for the next heartbeat, and once in the stored
     * record. It then recomputes the unread list.
     */
    public void readWork(String work_order_id) {
        if (TextUtils.isEmpty(work_order_id)) {
            return ;
        }
        LogUtil.i(TAG,"readWork work_order_id = " + work_order_id);
        WordersInfoPO po = new WordersInfoPO();
        po.subAccId = AccountMgr.getInstance().getSubAccountId();
        po.last_rea_time = System.currentTimeMillis();
        po.work_order_id = work_order_id;

        if (readWords.containsKey(po.subAccId)) { //判断是否有这个用户
            //有用户
            HashMap<String, WordersInfoPO> rs = readWords.get(po.subAccId);
            //判断 这个用户里有没有这个工单
            rs.put(work_order_id,po); //有工单 就覆盖 刷新最后时间,没有就创建
            //保存入集合
            readWords.put(po.subAccId,rs);
        }else {
            //没有用户
            HashMap<String, WordersInfoPO> rs = new HashMap<>();
            rs.put(work_order_id,po);
            //保存入集合
            readWords.put(po.subAccId,rs);
        }

        //查表记录
        WordersInfoPO swp=null;
        // The time is updated in memory before the database write, so getUnreadWorkOrders below
        // already sees it.
        for (WordersInfoPO wp:workReadInfos ){
            if (wp.work_order_id.equals(work_order_id) && wp.subAccId.equals(po.subAccId)) {
               wp.last_rea_time=po.last_rea_time;
                swp=wp;
                break;
            }
        }
        try {
            // The first read of a sub-account and order pair inserts a row. Later reads update
            // that row, matched by subAccId and work_order_id.
            if (swp==null){
                swp=po; //就用开始建立的po数据 添加入表 顺便添加入集合
                workReadInfos.add(swp);
                ContentValues values = new ContentValues();
                values.put("subAccId", swp.subAccId);
                values.put("work_order_id",swp.work_order_id);
                values.put("last_rea_time",swp.last_rea_time);
                long result = SQLiteHelper.getInstance().addRecord(mTableName, values);
                LogUtil.i(TAG,"addDB result = " + result);
            }else {
                ContentValues values = new ContentValues();
                values.put("work_order_id",swp.work_order_id);
                values.put("subAccId", swp.subAccId);
                values.put("last_rea_time",swp.last_rea_time);
                String whereClause = "subAccId = ? AND work_order_id = ?";
                String[] whereArgs = new String[]{swp.subAccId, swp.work_order_id};
                SQLiteHelper.getInstance().update(mTableName, values, whereClause, whereArgs);
                LogUtil.i(TAG,"updateEventDB finish " + work_order_id);
            }
            // Re-sends the unread list, so the order just read drops out at once instead of
            // waiting for the next heartbeat.
            updateReadWorkStatus(getUnreadWorkOrders());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
