/*
 * Relays user registration, login and purchase events to a set of attribution plugins, and tracks
 * pending payment orders. Each event is saved in SQLite with two completion flags. A timer replays
 * any event whose flags are still 0, and the record is deleted once both flags are 1. Orders are
 * saved the same way and polled over HTTP in batches of ten. Paid orders are forwarded, and orders
 * older than thirty minutes are dropped. The work runs on one static single-thread executor, so
 * tasks run one at a time in the order they were submitted. Expected call order: initPlugins first
 * (every plugin loop iterates the list it builds), initApplication to reload saved state, schedule
 * to start polling, and onLogout to stop it.
 */
package com.gallerel.core;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.gallerel.common.ArgumentsUtil;
import com.gallerel.common.DataCache;
import com.gallerel.common.UrlConsts;
import com.gallerel.entity.ErrorInfo;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.net.HttpHelper;
import com.gallerel.net.HttpNotifier;
import com.gallerel.notifier.UXNotifier;
import com.gallerel.open.Extend;
import com.gallerel.plugin.BasePlugin;
import com.gallerel.plugin.BaseTFPluhin;
import com.gallerel.plugin.PluginMgr;
import com.gallerel.util.LogUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. The myOrders and eventDatas maps are in-memory mirrors of the two
 * tables, and every write to a map is paired with a matching insert, update or delete on its
 * table.
 */
public class UXActionMgr {

    private static final String mTableName = "ux_pay_order_infos";//订单数据保存
    private static final String mEventTableName = "ux_tf_events";//事件数据保存

    /**
     * Returns the sub-package code. When the current and original package numbers are equal and
     * the biz code is longer than 8 characters, its first 8 characters are prefixed to the package
     * number. For example, biz code "ABCDEFGH12" and package "123" give "ABCDEFGH123". A biz code
     * of exactly 8 characters, or differing package numbers, returns the package number unchanged.
     */
    public String getSubPackageCode(){
        String cNo =DataCache.getInstance().getCpPackageNo();
        String ocNo =DataCache.getInstance().getOriginalCpPackageNo();
        if (cNo.equals(ocNo)){
            String bizCode =DataCache.getInstance().getBizCode();
            if (!TextUtils.isEmpty(bizCode)&&bizCode.length() > 8) {
                String bizPrefix = bizCode.substring(0, 8);
                String subcode= bizPrefix + cNo;
                return  subcode;
            }
        }
        return cNo;
    }
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private static volatile com.gallerel.core.UXActionMgr instance = null;
    /**
     * Candidate plugin keys. Their order becomes the order of the plugins list, and so the order
     * in which every event reaches the plugins.
     */
    private List<String> pluginsNames = new ArrayList<>();
    /**
     * Plugins that PluginMgr supports and that are BaseTFPluhin instances. Filled by initPlugins,
     * and empty until it runs.
     */
    private List<com.gallerel.plugin.BaseTFPluhin> plugins = new ArrayList<>();

    private static String TAG = "UXActionMgr";
    /**
     * Age limit for orders: 1,800,000 ms. It is used both by the startup purge in
     * deleteExpiredAsync and by the cleanup after each poll in queryOrders2.
     */
    private final int validTime = 30 * 60 * 1000;//有效时间 30*60*1000毫秒
    /**
     * Period of the polling timer. The first run starts 3 seconds after schedule().
     */
    private final int queryTime = 5 * 60 * 1000;//定时查询 5*60*1000毫秒
    /**
     * Pending orders keyed by SDK order id, mirrored in mTableName.
     */
    private HashMap<String, com.gallerel.core.OrderInfoPO> myOrders = new HashMap<>();
    /**
     * Replaced with a new Timer in schedule(), because a java.util.Timer cannot take new tasks
     * once it has been cancelled.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTimerTask;
    private JSONObject mconfigData;
    /**
     * Events not yet fully reported, keyed by eventKey, mirrored in mEventTableName.
     * getEventsFromDB replaces the whole map.
     */
    private Map<String, com.gallerel.core.EventInfoPO> eventDatas = new HashMap<>();
    /**
     * Static single worker thread. Plugin calls, database writes and polling all run here one
     * after another, which keeps them off the caller's thread.
     */
    private static final java.util.concurrent.ExecutorService mThreadPool = java.util.concurrent.Executors.newSingleThreadExecutor();

    private static final String ACTIVITY_TIME_SAVE_KEY = "gallerel_tf_config_activity_time";

    /**
     * Only fills the candidate plugin keys. No plugin is resolved until initPlugins is called.
     */
    private UXActionMgr() {

        pluginsNames = new ArrayList<>();
        pluginsNames.add("baidusearchads");
        pluginsNames.add("tencentads");
        pluginsNames.add("gismads");
        pluginsNames.add("platformreport");
        pluginsNames.add("trackingioads");
        pluginsNames.add("oauthads");
        pluginsNames.add("kuaishouads");
        pluginsNames.add("iqiyiads");
        pluginsNames.add("taptapads");
        pluginsNames.add("GravityEngine");
    }

    /**
     * Lazy singleton using double-checked locking on the class object. The outer check skips the
     * lock once the instance exists.
     */
    public static com.gallerel.core.UXActionMgr getInstance() {
        if (instance == null) {
            synchronized (com.gallerel.core.UXActionMgr.class) {
                if (instance == null) {
                    instance = new com.gallerel.core.UXActionMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the plugins list from scratch. A key is kept only if PluginMgr supports it and its
     * plugin is a BaseTFPluhin. Calling this again after plugin support changes replaces the
     * earlier list rather than appending to it.
     */
    public void initPlugins() {
        plugins = new ArrayList<>();
        for (String pt : pluginsNames) {
            if (PluginMgr.getInstance().isSupport(pt)) {
                LogUtil.i(TAG, pt + " isSupportPlugin plugins  ");

                BasePlugin bt = PluginMgr.getInstance().getPlugin(pt);
                if (bt instanceof com.gallerel.plugin.BaseTFPluhin) {
                    plugins.add((com.gallerel.plugin.BaseTFPluhin) bt);
                }
            }
        }

        LogUtil.i(TAG, "initPlugins  plugins lenghth= " + plugins.size());
    }

    /**
     * Linear search for the first plugin whose mTfType matches. Returns null when none matches,
     * and callers check for null before use.
     */
    private com.gallerel.plugin.BaseTFPluhin getPlugin(int mTfType) {
        for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
            if (pt.mTfType == mTfType) {
                return pt;
            }
        }
        return null;
    }


    public void requestData() {
    }

    /**
     * Ignores adtype and always answers true after logging.
     */
    public boolean isEnabled(int adtype) {
        LogUtil.i(TAG, "允许上报");
        return true;
    }

    /**
     * Ignores adtype and always returns true.
     */
    public boolean isPayEnabled(int adtype) {
        return true;
    }

    /**
     * Ignores adtype and always returns 1.
     */
    public int getInitNode(int adtype) {
        return 1;
    }

    /**
     * Returns the amount unchanged, e.g. 600 in gives 600 out. adtype is ignored.
     */
    public int getReportAmount(int adtype, int amount) {
        LogUtil.i(TAG, "getReportAmount：" + amount);
        return amount;
    }

    /**
     * Forwards activation to every plugin on the worker thread. Each call has its own try/catch,
     * so one plugin that throws does not stop the rest.
     */
    public void onActivite() {
        LogUtil.i(TAG, "onActivite");

        mThreadPool.execute(() -> {
            for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                try {
                    pt.onActivite();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //是否打开上报
    private boolean isEnable() {
        return true;
    }


    /**
     * Timer-driven replay of stored events, run on the worker thread after queryOrders. Each event
     * type (1 register, 2 login, 3 purchase) is handled the same way. If status1 is 0, the call is
     * repeated on the plugin whose mTfType is 9. If status2 is 0, it is repeated on every other
     * plugin and then marked done with complete3. Events of any other type are skipped.
     */
    private void scheduleEvent() {
        if (eventDatas.isEmpty()) {
            LogUtil.i(TAG, "事件为空，无需上报...");
            return;
        }

        LogUtil.i(TAG, "scheduleEvent");
        // 遍历副本，complete3 可能从 eventDatas 中删除事件
        Collection<com.gallerel.core.EventInfoPO> values = new ArrayList<>(eventDatas.values());
        for (com.gallerel.core.EventInfoPO value : values) {
            LogUtil.i(TAG, "补充上报投放事件信息：eventType " + value.eventType + " status1: " + value.status1 + " status2: " + value.status2);

            if (value.eventType == 1) {
                // Retrying here does not set status1. That flag is set only by completeTf, so the
                // event is retried on every timer tick until completeTf runs for its key.
                if (value.status1 == 0) {
                    LogUtil.i(TAG, "补充上报投放事件1");
                    com.gallerel.plugin.BaseTFPluhin tf = getPlugin(9);
                    if (tf != null) {
                        try {
                            JSONObject obj = new JSONObject(value.info);
                            String accountId = obj.optString("accountId", "");
                            String method = obj.optString("method", "");
                            tf.onRegister(value.eventKey, accountId, method);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The stored info JSON is parsed again for each plugin. A malformed payload throws
                // inside the try, so it is skipped for that plugin, yet complete3 still marks
                // status2 done.
                if (value.status2 == 0) {
                    LogUtil.i(TAG, "补充上报三方投放事件1");
                    for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                        if (pt.mTfType != 9) {
                            try {
                                JSONObject obj = new JSONObject(value.info);
                                String accountId = obj.optString("accountId", "");
                                String method = obj.optString("method", "");
                                pt.onRegister(value.eventKey, accountId, method);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    complete3(value.eventKey);
                }
                continue;
            }

            if (value.eventType == 2) {
                if (value.status1 == 0) {
                    LogUtil.i(TAG, "补充上报投放事件2");
                    com.gallerel.plugin.BaseTFPluhin tf = getPlugin(9);
                    if (tf != null) {
                        try {
                            JSONObject obj = new JSONObject(value.info);
                            String accountId = obj.optString("accountId", "");
                            String method = obj.optString("method", "");
                            tf.onLogin(value.eventKey, accountId, method);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (value.status2 == 0) {
                    LogUtil.i(TAG, "补充上报三方投放事件2");
                    for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                        if (pt.mTfType != 9) {
                            try {
                                JSONObject obj = new JSONObject(value.info);
                                String accountId = obj.optString("accountId", "");
                                String method = obj.optString("method", "");
                                pt.onLogin(value.eventKey, accountId, method);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    complete3(value.eventKey);
                }
                continue;
            }

            if (value.eventType == 3) {
                if (value.status1 == 0) {
                    LogUtil.i(TAG, "补充上报投放事件3");
                    com.gallerel.plugin.BaseTFPluhin tf = getPlugin(9);
                    if (tf != null) {
                        // Purchase retries go through reportPay, which rebuilds the call arguments
                        // from the stored JSON.
                        reportPay(tf, value);
                    }
                }

                if (value.status2 == 0) {
                    LogUtil.i(TAG, "补充上报三方投放事件3");
                    for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                        if (pt.mTfType != 9) {
                            reportPay(pt, value);
                        }
                    }
                    complete3(value.eventKey);
                }

                continue;
            }
        }

    }

    /**
     * Reads the purchase fields back out of the event's info JSON and calls onPurchase on the
     * given plugin. Missing string keys become "" and a missing "value" becomes 0. Any failure,
     * including one thrown by the plugin, is caught here, so a caller looping over plugins carries
     * on.
     */
    private void reportPay(com.gallerel.plugin.BaseTFPluhin pt, com.gallerel.core.EventInfoPO value) {
        try {
            JSONObject obj = new JSONObject(value.info);
            String orderId = obj.optString("orderId", "");
            String cpOrderNo = obj.optString("cpOrderNo", "");
            String openId = obj.optString("openId", "");
            String type = obj.optString("type", "");
            String name = obj.optString("name", "");
            String id = obj.optString("id", "");
            String channel = obj.optString("channel", "");
            int amount = obj.optInt("value", 0);

            pt.onPurchase(value.eventKey, orderId, cpOrderNo, openId, type, name, id, channel, amount);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one event row with both status flags. Failures are caught and only logged, so the
     * in-memory entry added by buildPO stays even if the row was not written.
     */
    private void addEventDB(com.gallerel.core.EventInfoPO inf) {
        try {
            ContentValues values = new ContentValues();
            values.put("eventKey", inf.eventKey);
            values.put("eventTime", inf.eventTime);
            values.put("eventType", inf.eventType);
            values.put("info", inf.info);
            values.put("status1", inf.status1);
            values.put("status2", inf.status2);
            long result = SQLiteHelper.getInstance().addRecord(mEventTableName, values);
            LogUtil.i(TAG, "addEventDB result = " + result);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the row for eventKey from the given object. It does nothing if the key is no longer
     * in eventDatas, which stops an event that was already removed from being written again.
     */
    private void updateEventDB(com.gallerel.core.EventInfoPO po, String eventKey) {
        LogUtil.i(TAG, "updateEventDB eventKey = " + eventKey);
        if (!eventDatas.containsKey(eventKey)) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("eventKey", po.eventKey);
            values.put("eventTime", po.eventTime);
            values.put("eventType", po.eventType);
            values.put("info", po.info);
            values.put("status1", po.status1);
            values.put("status2", po.status2);
            SQLiteHelper.getInstance().update(mEventTableName, values, "eventKey =?", new String[]{eventKey});
            LogUtil.i(TAG, "updateEventDB finish " + eventKey);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the event from both the map and the table under the instance lock. The containsKey
     * check makes a second removal of the same key a no-op.
     */
    private void removeEvent(String eventKey) {
        LogUtil.i(TAG, "removeEvent eventKey = " + eventKey);

        synchronized (this) {
            if (!eventDatas.containsKey(eventKey)) {
                return;
            }
            try {
                eventDatas.remove(eventKey);
                SQLiteHelper.getInstance().delete(mEventTableName, "eventKey =?", new String[]{eventKey});
                LogUtil.i(TAG, "removeEventDB finish " + eventKey);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True when the "platformreport" plugin key is supported. buildPO uses this to decide whether
     * status1 starts out already complete.
     */
    private boolean hasTF() {
        return PluginMgr.getInstance().isSupport("platformreport");
    }

    /**
     * True when any candidate key other than "platformreport" is supported. It checks support
     * only, so a supported key whose plugin is not a BaseTFPluhin still counts here.
     */
    private boolean hasThirdTF() {
        for (String pt : pluginsNames) {
            if (PluginMgr.getInstance().isSupport(pt)&&!pt.equals("platformreport")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets status1 to 1 for the event. If status2 is already 1, the event is removed from the map
     * and table; otherwise the new flag is saved to the row. Unknown keys are ignored.
     */
    public void completeTf(String eventKey) {
        if (!eventDatas.containsKey(eventKey)) {
            return;
        }

        LogUtil.i(TAG, "投放上报完成了，更改标记或删除数据");

        com.gallerel.core.EventInfoPO po = eventDatas.get(eventKey);
        po.status1 = 1;
        if (po.status2 == 1) {
            removeEvent(eventKey);
        } else {
            updateEventDB(po, eventKey);
        }
    }

    /**
     * The same as completeTf, but for status2: when the other flag is already 1 the event is
     * deleted, and otherwise the row is updated.
     */
    private void complete3(String eventKey) {
        if (!eventDatas.containsKey(eventKey)) {
            return;
        }

        LogUtil.i(TAG, "三方上报完成了，更改标记或删除数据");

        com.gallerel.core.EventInfoPO po = eventDatas.get(eventKey);
        po.status2 = 1;

        if (po.status1 == 1) {
            removeEvent(eventKey);
        } else {
            updateEventDB(po, eventKey);
        }
    }

    //eventType: 注册1  登录2  付费3
    private com.gallerel.core.EventInfoPO buildPO(int eventType, String info) {
        // The key is the current time in ms, then "_", then a random number from 0 to 99999, e.g.
        // "1700000000000_42". Two events in the same millisecond collide only if the random parts
        // are equal too.
        int randInt = (new Random()).nextInt(100000);
        String eventKey = (System.currentTimeMillis() + "_" + randInt);
        com.gallerel.core.EventInfoPO ev = new com.gallerel.core.EventInfoPO();
        ev.eventType = eventType;
        ev.eventKey = eventKey;
        ev.info = info;
        ev.eventTime = System.currentTimeMillis();
        // When no plugin of a kind is supported, its flag starts at 1 so scheduleEvent never
        // retries for it. A flag left at 0 is what the replay treats as pending.
        if (!hasTF()) {
            ev.status1 = 1;
        }
        if (!hasThirdTF()) {
            ev.status2 = 1;
        }

        // The event is put into the map before its row is inserted. This lets the complete3 call
        // that follows find it and remove or update it.
        eventDatas.put(eventKey, ev);
        addEventDB(ev);

        return ev;
    }

    /**
     * Records a registration and sends it to every plugin on the worker thread. It returns early
     * when reporting is disabled or no plugins are loaded, and in that case nothing is stored.
     */
    public void onRegister(final String accountId, final String method) {
        LogUtil.i(TAG, "onRegister");
        if (!isEnable()) {
            LogUtil.i(TAG, "上报开关关闭，不处理");
            return;
        }
        if (plugins.isEmpty()) {
            LogUtil.i(TAG, "没有投放组件，不处理");
            return;
        }

        // When the extension is supported, the account id is pushed to it straight away on the
        // caller's thread, before the event is queued.
        if(Extend.getInstance().isSupport("GravityEngine")){
            Extend.getInstance().callFunction("GravityEngine","setPubProOpenId",new Object[]{accountId});
        }
        mThreadPool.execute(() -> {
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("accountId", accountId);
                        ob.put("method", method);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    com.gallerel.core.EventInfoPO ev = buildPO(1, ob.toString());
                    for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                        try {
                            pt.onRegister(ev.eventKey, accountId, method);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    // Every plugin has just been called, so status2 is set now. status1 stays at 0
                    // (unless buildPO already set it) until completeTf is called for this key.
                    complete3(ev.eventKey);
                }
        );
    }

    /**
     * Records a login the same way onRegister records a registration. Here the extension call
     * comes before the enable check.
     */
    public void onLogin(final String accountId, final String method) {
        LogUtil.i(TAG, "onLogin");
        if(Extend.getInstance().isSupport("GravityEngine")){
            Extend.getInstance().callFunction("GravityEngine","setPubProOpenId",new Object[]{accountId});
        }
        if (!isEnable()) {
            LogUtil.i(TAG, "上报开关关闭，不处理");
            return;
        }
        // Unlike onRegister, this logs and continues. The login event is still built and stored
        // even when no plugins are loaded.
        if (plugins.isEmpty()) {
            LogUtil.i(TAG, "没有投放组件，不处理");
        }

        mThreadPool.execute(() -> {
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("accountId", accountId);
                        ob.put("method", method);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    com.gallerel.core.EventInfoPO ev = buildPO(2, ob.toString());
                    for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                        try {
                            pt.onLogin(ev.eventKey, accountId, method);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                    complete3(ev.eventKey);
                }
        );
    }

    /**
     * Shared body for purchase reporting. It packs the order fields into the stored JSON, saves
     * the event as type 3, calls onPurchase on every plugin, then sets status2. value is in the
     * smallest currency unit, as computed by the public overload.
     */
    private void onPurchase(final String orderId, final String cpOrderNo, final String openId, final String type, final String name, final String id, final String channel, final int value) {
        LogUtil.i(TAG, "onPurchase");

        if (!isEnable()) {
            LogUtil.i(TAG, "上报开关关闭，不处理");
            return;
        }
        if (plugins.isEmpty()) {
            LogUtil.i(TAG, "没有投放组件，不处理");
            return;
        }

        mThreadPool.execute(() -> {
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("orderId", orderId);
                        ob.put("cpOrderNo", cpOrderNo);
                        ob.put("openId", openId);
                        ob.put("type", type);
                        ob.put("name", name);
                        ob.put("id", id);
                        ob.put("channel", channel);
                        ob.put("value", value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    com.gallerel.core.EventInfoPO ev = buildPO(3, ob.toString());
                    for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                        try {
                            pt.onPurchase(ev.eventKey, orderId, cpOrderNo, openId, type, name, id, channel, value);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    complete3(ev.eventKey);
                }
        );
    }

    /**
     * Reports a purchase for a known SDK order. The order's stored Gson JSON is parsed back into a
     * UOrderInfo and converted into the private onPurchase arguments. Empty ids and ids not in
     * myOrders are ignored.
     */
    public void onPurchase(final String sdkorderId) {
        mThreadPool.execute(() -> {
                    if (TextUtils.isEmpty(sdkorderId)) {
                        return;
                    }
                    if (!myOrders.containsKey(sdkorderId)) {
                        return;
                    }

                    com.gallerel.core.OrderInfoPO order = myOrders.get(sdkorderId);
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    UOrderInfo pv = gson.fromJson(order.info, new TypeToken<UOrderInfo>() {
                    }.getType());
                    LogUtil.i(TAG, "onPurchase = " + sdkorderId);

                    // The amount is scaled by 100 and truncated by intValue, e.g. 6.00 gives 600
                    // and 0.015 gives 1.
                    BigDecimal  result =pv.amount.multiply(BigDecimal.valueOf(100));
                    int payAmount = result.intValue();
                    String cpOrderId = pv.outOrderNo;
                    String openId = order.openId;
                    // The order is removed before the purchase is reported, so the polling loop no
                    // longer queries it.
                    deleteOrder(sdkorderId);

                    // Already on the worker thread. This call queues a further task, which runs
                    // after the current one finishes because the executor has a single thread.
                    onPurchase(sdkorderId, cpOrderId, openId, pv.goodsName, pv.goodsName, pv.goodsId, pv.methodCode, payAmount);
                }
        );
    }

    /**
     * Forwards exit to each plugin on the worker thread. A failure in one plugin is caught so the
     * others still run.
     */
    public void onExit() {
        LogUtil.i(TAG, "onExit");
        mThreadPool.execute(() -> {
                    for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                        try {
                            pt.onExit();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Stops the polling timer first; schedule() must be called again to restart it. Then logout is
     * forwarded to each plugin on the worker thread.
     */
    public void onLogout() {
        LogUtil.i(TAG, "onLogout");
        unSchedule();
        mThreadPool.execute(() -> {
                    for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                        try {
                            pt.onLogout();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Sends a custom action to one plugin chosen by key. Keys that PluginMgr does not support are
     * rejected before any work is queued.
     */
    public void logAction(final String pluginType, final String actionType, final JSONObject object) {
        LogUtil.i(TAG, "logAction: " + pluginType + "  " + actionType + "  " + object.toString());
        if (!PluginMgr.getInstance().isSupport(pluginType)) {
            LogUtil.w(TAG, "组件不支持");
            return;
        }

        mThreadPool.execute(() -> {
                    try {
                        // If the plugin is not a BaseTFPluhin, the cast throws a
                        // ClassCastException. It is caught below, so the action is dropped.
                        com.gallerel.plugin.BaseTFPluhin bt = (com.gallerel.plugin.BaseTFPluhin) PluginMgr.getInstance().getPlugin(pluginType);
                        if (bt != null) {
                            bt.logAction(actionType, object);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    /**
     * Sends the action to every loaded plugin. A failure in one plugin is isolated from the
     * others.
     */
    public void logAction(final String actionType, final JSONObject object) {
        LogUtil.i(TAG, "logAction:   " + actionType + "  " + object.toString());
        mThreadPool.execute(()->{
                    for (com.gallerel.plugin.BaseTFPluhin pt : plugins) {
                        try {
                            pt.logAction(actionType, object);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Reloads saved state on the worker thread. The app parameter is not used.
     */
    public void initApplication(final Application app) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Expired rows are deleted before each table is read, so the rebuilt maps never
                // contain them.
                deleteExpiredAsync();//删除订单
                getOrdersFromDB();//读取订单

                deleteExpiredEventAsync();//删除事件
                getEventsFromDB();

            }
        });
    }

    /**
     * Starts or restarts polling. Each tick hands queryOrders and then scheduleEvent to the worker
     * thread, so they run in that order and never overlap with other queued work.
     */
    public void schedule() {
        // Cancelling the old timer drops any earlier task. Calling schedule() twice therefore
        // leaves one polling task, not two.
        mTimer.cancel();
        mTimer = new Timer();
        LogUtil.i(TAG, "订单查询任务开启");
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.i(TAG, "定时查询订单状态...");
                mThreadPool.execute(() -> {
                    queryOrders();
                    scheduleEvent();
                });
            }
        };

        // First run after 3,000 ms, then every queryTime (300,000 ms).
        mTimer.schedule(mTimerTask, 3 * 1000, queryTime);
    }

    /**
     * Cancels the timer but does not replace it, so polling stays off until schedule() creates a
     * new one.
     */
    private void unSchedule() {
        mTimer.cancel();
    }

    /**
     * Android's Cursor.getColumnIndex returns -1 when the column is missing.
     */
    private int getColumnIndex(Cursor cursor, String key) {
        return cursor.getColumnIndex(key);
    }

    /**
     * Removes the order from the map and the table under the instance lock. Unknown ids are
     * ignored, so deleting twice is harmless.
     */
    public void deleteOrder(String orderId) {
        synchronized (this) {
            if (!myOrders.containsKey(orderId)) {
                return;
            }
            try {
                myOrders.remove(orderId);
                SQLiteHelper.getInstance().delete(mTableName, "orderId =?", new String[]{orderId});
                LogUtil.i(TAG, "deleteOrder finish " + orderId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses the stored JSON into a new UOrderInfo on each call. Returns null when the id is
     * unknown or parsing fails.
     */
    public UOrderInfo getOrderInfo(String orderId) {
        if (!myOrders.containsKey(orderId)) {
            return null;
        }
        try {
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            UOrderInfo pv = gson.fromJson(myOrders.get(orderId).info, new TypeToken<UOrderInfo>() {
            }.getType());

            return pv;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits the ids into lists of at most 10, keeping their order. For example, 23 ids give
     * chunks of 10, 10 and 3, and an empty input gives an empty result.
     */
    private List<List<String>> splitList(List<String> orderNos) {

        List<List<String>> result = new ArrayList<>();

        int size = orderNos.size();
        for (int i = 0; i < size; i += 10) {
            int endIndex = Math.min(i + 10, size);
            List<String> subList = orderNos.subList(i, endIndex);
            // subList is a view backed by the source list, so each chunk is copied into its own
            // ArrayList to keep it independent.
            result.add(new ArrayList<>(subList));
        }

        return result;
    }

    public boolean checkOrder(String sdkOrderId) {
        return myOrders.containsKey(sdkOrderId);
    }

    /**
     * Polling entry point. It collects every pending order id and posts one query per chunk of
     * ten, and only while the sub-account is logged in.
     */
    private void queryOrders() {
        if (myOrders.isEmpty()) {
            Log.i(TAG, "订单为空，无需查询...");
            return;
        }

        if (!AccountMgr.getInstance().isLoginSub()) {
            return;
        }

        List<String> OrderNos = new ArrayList<>();
        Collection<com.gallerel.core.OrderInfoPO> values = myOrders.values();
        for (com.gallerel.core.OrderInfoPO value : values) {
            OrderNos.add(value.orderId);
        }

        if (OrderNos.size() <= 0) {
            Log.i(TAG, "没有待查询的订单...");
            return;
        }

        Log.i(TAG, "查询订单状态 订单数量：" + OrderNos.size());
        List<List<String>> splitLists = splitList(OrderNos);
        for (int i = 0; i < splitLists.size(); i++) {
            queryOrders2(splitLists.get(i), null);
        }
    }

    /**
     * Returns the stored order object itself, not a copy, so any change a caller makes to it also
     * changes the cached order.
     */
    public com.gallerel.core.OrderInfoPO getOrderQueryInfo(String orderId) {
        if (!myOrders.containsKey(orderId)) {
            return null;
        }
        com.gallerel.core.OrderInfoPO dis = myOrders.get(orderId);
        return dis;
    }

    /**
     * Looks up one order on demand. The success callback fires only if the response contains that
     * order number with status 2; any other reply, including an empty list, goes to onFailed with
     * the raw text. Unknown ids return without calling the notifier at all.
     */
    public void query(final String sdkOrderId, final UXNotifier notifier) {
        synchronized (this) {
            if (!myOrders.containsKey(sdkOrderId)) {
                return;
            }

            List<String> OrderNos = new ArrayList<>();
            OrderNos.add(sdkOrderId);
            queryOrders2(OrderNos, new UXNotifier() {
                @Override
                public void onFailed(String msg) {
                    notifier.onFailed(msg);
                }

                @Override
                public void onSuccess(String msg) {
                    boolean donot = false;
                    try {
                        JSONArray ods = new JSONArray(msg);
                        for (int i = 0; i < ods.length(); i++) {
                            JSONObject jsonObject = ods.optJSONObject(i);
                            String orderNo = jsonObject.optString("orderNo");

                            // Status 2 is what both this method and the polling path treat as the
                            // match to report.
                            if (jsonObject.optInt("status") == 2 && sdkOrderId.equals(orderNo)) {
                                donot = true;
                                notifier.onSuccess(jsonObject.toString());//找到
                                break;
                            }
                        }

                        if (!donot) {
                            notifier.onFailed(msg);//没有找到
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifier.onFailed("发生异常");
                    }
                }
            });
        }
    }

    // notifier 为空时按定时轮询处理，否则把订单列表交给 notifier
    private void queryOrders2(List<String> OrderNos, UXNotifier notifier) {

        // Posts one batch to the pay URL. With a notifier, the raw orderList JSON array is handed
        // to it and nothing else happens. Without one, this is the polling path: status-2 orders
        // are passed to reportCollection3, and returned orders older than validTime are deleted.
        if (OrderNos.size() <= 0) {
            Log.i(TAG, "没有待查询的订单...");
            if (notifier != null) {
                notifier.onFailed("没有待查询的订单..");
            }
            return;
        }

        // The login check is repeated here because query() reaches this method directly, without
        // going through queryOrders.
        if (!AccountMgr.getInstance().isLoginSub()) {
            if (notifier != null) {
                notifier.onFailed("未登录");
            }
            return;
        }

        String url = UrlConsts.getPayUrl();
        String info = ArgumentsUtil.getOrderQuery(OrderNos);
        HttpHelper.post(url, info, new HttpNotifier(UrlConsts.pay_order_query) {
            @Override
            public void doSuccessData(JSONObject msg) {
                JSONObject object = msg.optJSONObject("data");
                try {
                    JSONArray ods = object.optJSONArray("orderList");
                    if (notifier != null) {
                        notifier.onSuccess(ods.toString());
                        return;
                    }

                    if (ods != null) {
                        // Cutoff for deletion: now minus 1,800,000 ms. An order created at exactly
                        // the cutoff is deleted too.
                        long expireTime = System.currentTimeMillis() - validTime;//删除过期订单
                        List<String> ordersToDelete = new ArrayList<>();

                        for (int i = 0; i < ods.length(); i++) {
                            JSONObject jsonObject = ods.optJSONObject(i);
                            String orderNo = jsonObject.optString("orderNo");

                            // This runs for every returned order with status 2, whether or not it
                            // is still in myOrders.
                            if (jsonObject.optInt("status") == 2) {
                                UXControlEx.getInstance().reportCollection3(jsonObject.toString());
                            }
                            // Only orders that appear in the response are checked for age. An
                            // order the server leaves out stays in the cache until the next
                            // startup purge.
                            com.gallerel.core.OrderInfoPO value = myOrders.get(orderNo);

                            if (value != null) {
                                if (value.createTime <= expireTime) {
                                    Log.i(TAG, "删除超时订单 +  = " + value.orderId);
                                    ordersToDelete.add(value.orderId);
                                }
                            }
                        }

                        // Deletions are collected first and applied after the loop, so the map is
                        // not changed while the response is still being walked.
                        for (String orderId : ordersToDelete) {
                            deleteOrder(orderId);
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.errorDB(TAG, e);
                    if (notifier != null) {
                        notifier.onFailed(e.getMessage());
                        return;
                    }
                }
            }

            // When there is no notifier, the failure is only logged and the orders stay in the
            // cache, to be queried again on the next tick.
            @Override
            public void onFailed(ErrorInfo code) {
                LogUtil.e(TAG, "orderList check fail: " + code.getErrMsg());
                if (notifier != null) {
                    notifier.onFailed(code.getErrMsg());
                    return;
                }
            }
        });
    }

    /**
     * Rebuilds eventDatas from every row in the event table. If two rows share a key, the later
     * one overwrites the earlier.
     */
    private void getEventsFromDB() {
        Cursor cursor = null;

        try {
            cursor = SQLiteHelper.getInstance().query(mEventTableName, null, null, null, null, null);//查询并获得游标
            // The new map is assigned only after the query succeeds. If the query throws, the
            // previous map is left in place.
            eventDatas = new HashMap<>();
            while (cursor.moveToNext()) {
                com.gallerel.core.EventInfoPO event = new com.gallerel.core.EventInfoPO();
                event.eventTime = cursor.getLong(getColumnIndex(cursor, "eventTime"));
                event.eventKey = cursor.getString(getColumnIndex(cursor, "eventKey"));
                event.eventType = cursor.getInt(getColumnIndex(cursor, "eventType"));
                event.info = cursor.getString(getColumnIndex(cursor, "info"));
                event.status2 = cursor.getInt(getColumnIndex(cursor, "status2"));
                event.status1 = cursor.getInt(getColumnIndex(cursor, "status1"));

                eventDatas.put(event.eventKey, event);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The cursor is closed whether the loop finished or an exception was caught part way
        // through.
        if (cursor != null) {
            cursor.close();
        }

        LogUtil.i(TAG, "初始事件信息：" + eventDatas.toString());
    }

    /**
     * Rebuilds myOrders from every row in the order table, keyed by orderId.
     */
    private void getOrdersFromDB() {

        Cursor cursor = SQLiteHelper.getInstance().query(mTableName, null, null, null, null, null);
        myOrders = new HashMap<>();

        try {
            while (cursor.moveToNext()) {
                com.gallerel.core.OrderInfoPO order = new com.gallerel.core.OrderInfoPO();
                order.createTime = cursor.getLong(getColumnIndex(cursor, "createTime"));
                order.orderId = cursor.getString(getColumnIndex(cursor, "orderId"));
                order.openId = cursor.getString(getColumnIndex(cursor, "openId"));
                order.info = cursor.getString(getColumnIndex(cursor, "info"));
                order.route = cursor.getInt(getColumnIndex(cursor, "route"));
                order.paymentAmount = cursor.getString(getColumnIndex(cursor, "paymentAmount"));

                myOrders.put(order.orderId, order);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        cursor.close();

        LogUtil.i(TAG, "初始订单信息：" + myOrders.toString());
    }


    /**
     * Deletes order rows with createTime at or before now minus 1,800,000 ms.
     */
    private void deleteExpiredAsync() {
        LogUtil.i(TAG, "删除过期订单");
        long expireTime = System.currentTimeMillis() - validTime;
        long result = SQLiteHelper.getInstance().delete(mTableName, "createTime <=?", new String[]{String.valueOf(expireTime)});
        LogUtil.i(TAG, "deleteExpiredAsync result = " + result);
    }

    /**
     * Deletes event rows older than 30 days. The message it logs says orders, but the rows it
     * deletes are events.
     */
    private void deleteExpiredEventAsync() {
        LogUtil.i(TAG, "删除过期订单");
        // The L suffix makes the last multiplication use long arithmetic. 30 * 24 * 3600 * 1000 =
        // 2,592,000,000, which would overflow an int.
        long vt = 30 * 24 * 3600 * 1000L;
        long expireTime = System.currentTimeMillis() - vt;//删除过期事件，1月以上
        try {
            long result = SQLiteHelper.getInstance().delete(mEventTableName, "eventTime <=?", new String[]{String.valueOf(expireTime)});
            LogUtil.i(TAG, "deleteExpiredAsync result = " + result);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers a pending order on the worker thread under the instance lock, so it is serialized
     * with deleteOrder and query.
     */
    public void addOrder(final String sdkorderId, final UOrderInfo orderInfo, final int route, final double paymentAmount) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                //检测订单
                synchronized (UXActionMgr.this) {
                    // The order is skipped if the id is empty, already cached, has no info, or the
                    // sub-account is not logged in. A duplicate id keeps the first order's data.
                    if (TextUtils.isEmpty(sdkorderId)) {
                        return;
                    }
                    if (myOrders.containsKey(sdkorderId)) {
                        return;
                    }

                    if (orderInfo == null) {
                        return;
                    }

                    if (!AccountMgr.getInstance().isLoginSub()) {
                        return;
                    }

                    com.gallerel.core.OrderInfoPO order = new com.gallerel.core.OrderInfoPO();
                    order.createTime = System.currentTimeMillis();
                    order.orderId = sdkorderId;
                    order.openId = AccountMgr.getInstance().getSubAccountId();
                    order.route = route;
                    // The amount is stored as text through string concatenation, e.g. 6.0 becomes
                    // "6.0".
                    order.paymentAmount = ("" + paymentAmount);
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String jsonStr = gson.toJson(orderInfo);
                    order.info = jsonStr;

                    myOrders.put(sdkorderId, order);
                    addDB(order);
                }
            }
        });

    }

    /**
     * Inserts one order row. Unlike addEventDB it does not catch exceptions, so a failure here
     * ends the addOrder task after the map entry has already been added.
     */
    private void addDB(com.gallerel.core.OrderInfoPO inf) {
        ContentValues values = new ContentValues();
        values.put("createTime", inf.createTime);
        values.put("orderId", inf.orderId);
        values.put("openId", inf.openId);
        values.put("info", inf.info);
        values.put("route", inf.route);
        values.put("paymentAmount", inf.paymentAmount);
        long result = SQLiteHelper.getInstance().addRecord(mTableName, values);
        LogUtil.i(TAG, "addDB result = " + result);
    }
}
