/*
 * Loads the plugin configuration JSON from the "plugin" entry of /assets/plugin.properties and
 * creates one BasePlugin by reflection for each eligible entry, kept in a map by key. Startup runs
 * in order: initApplication parses the config, builds every plugin, then initialises each with its
 * own config object; initActivity later hands each plugin the activity. Other code looks plugins
 * up by key, checks support and calls plugin methods by name. Activity lifecycle events are
 * forwarded to every plugin.
 */
package com.gallerel.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.gallerel.common.InvokeHelper;
import com.gallerel.core.UXImpl;
import com.gallerel.util.LogUtil;
import com.gallerel.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * sdk的相关操作请在这里添加
 */
public class PluginMgr {
    private static PluginMgr instance = null;
    private static String TAG = "PluginMgr";

    /**
     * HashMap iteration order is unspecified, so plugins are initialised and notified in no fixed
     * order, not in config order.
     */
    private Map<String, BasePlugin> pluginModelMaps = new HashMap<>();
    private JSONObject plugConfigObj;
    private Activity mActivity;
    private String mPluginIndoStr = "";

    public static PluginMgr getInstance() {
        if (instance == null) {
            synchronized (PluginMgr.class) {
                if (instance == null) {
                    instance = new PluginMgr();
                }
            }
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh manager with no plugins and no parsed config.
     */
    public static void destroy() {
        instance = null;
    }

    //----------------------------------------------------------------------------初始化------------------------------------------------

    /**
     * 初始化Application
     */
    public void initApplication(final Application app) {
        parseConfig(app);
        // parseConfig leaves the config null when the property is empty or is not valid JSON; then
        // no plugins are created.
        if (plugConfigObj == null) {
            LogUtil.w(TAG, "properties plugin json is null");
            return;
        }
        createPlugins(app);

    }


    public void initActivity(Activity activity) {
        mActivity = activity;
        LogUtil.i(TAG, "plugins initActivity starts");
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            LogUtil.i(TAG, key + " initActivity start ....");
            BasePlugin sObj = pluginModelMaps.get(key);
            initActivityPlugin(sObj, activity);
        }

        LogUtil.i(TAG, "plugins initActivity end....");

    }


    /**
     * A failure in one plugin is logged and does not stop the others from receiving the activity.
     */
    private void initActivityPlugin(BasePlugin plugin, Activity activity) {
        try {
            plugin.initActivity(activity);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, " plugin initActivity fail: ", e);
        }
    }

    private void createPlugins(Application app) {
        Iterator<String> iterator = plugConfigObj.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject value = plugConfigObj.optJSONObject(key);
            createPlugin(key, value, app);
        }

        // Creation and initialisation are separate passes, so every plugin is in the map before
        // any initApplication runs.
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            LogUtil.i(TAG, key + " initAppPlugin start ....");
            initAppPlugin(key);
        }
    }

    private void initAppPlugin(String pluginType) {
        BasePlugin sObj = pluginModelMaps.get(pluginType);
        if (sObj == null)
            return;

        try {
            JSONObject value = plugConfigObj.optJSONObject(pluginType);
            // Uses the application held by UXImpl rather than the one passed to initApplication,
            // and gives the plugin only its own config entry.
            sObj.initApplication(UXImpl.getInstance().getApplication(), value);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, " initApplication plugin fail: ", e);
        }
    }

    private void createPlugin(String key, JSONObject obj, Application app) {
        try {

            // The config key is the single constructor argument, which BasePlugin stores as its
            // model type.
            Object[] ars = new Object[]{key};
            String plugclass = obj.optString("classPath");
            boolean isPluginModel = obj.optBoolean("isPluginModel");
            // An entry is built only when it names a non-empty classPath and sets isPluginModel to
            // true. A missing or false flag skips it, and a non-object entry leaves obj null, so
            // the resulting exception is logged by the catch.
            if (!TextUtils.isEmpty(plugclass)
                    && isPluginModel) {
                BasePlugin sObj = (BasePlugin) InvokeHelper.newInstance(plugclass, ars);
                if (sObj != null) {
                    pluginModelMaps.put(key, sObj);
                } else {
                    LogUtil.errorDB(TAG, "create plugin fail");
                }

            } else {
                LogUtil.e(TAG, "plugin config classPath is empty or it s not PluginModel !");
            }

        } catch (Throwable e) {
            LogUtil.errorDB(TAG, " create plugin fail: ", e);
        }


    }

    //----------------------------------------------------------------------------pulgins------------------------------------------------

    /**
     * 根据 plugin key 拿对应的 plugin 对象
     */
    public BasePlugin getPlugin(String key) {
        if (pluginModelMaps.containsKey(key)) {
            return pluginModelMaps.get(key);
        }
        return null;
    }

    /**
     * 调用 plugin 对应 key 模块的 func
     */
    public Object callFunction(String key, String func, Object... objs) {
        LogUtil.i(TAG, "callFunction: [ " + key + "  ] [ " + func + " ] " + objs.length);
        BasePlugin obj = getPlugin(key);

        // The method is invoked by name through InvokeHelper; when no plugin has this key the
        // result is null.
        if (obj != null) {
            return InvokeHelper.invokeMode(obj, func, objs);
        }
        LogUtil.e(TAG, "get plugin fail..");
        return null;
    }

    /**
     * 判断模块key是否有指定的func 方法
     *
     * @param key  模块key
     * @param func 方法名
     */
    public boolean isSupportFunction(String key, String func) {
        // A missing plugin answers false before any reflective lookup is tried.
        if (!isSupport(key)) {
            return false;
        }
        BasePlugin obj = getPlugin(key);
        return InvokeHelper.checkFunction(obj, func);
    }

    /**
     * 模块key 是否支持
     *
     * @param key 模块key
     */
    public boolean isSupport(String key) {
        BasePlugin obj = getPlugin(key);
        return obj != null;
    }

    //----------------------------------------------------------------------------配置------------------------------------------------
    public JSONObject getPlugConfigObj() {
        // Parses on demand if initApplication has not run yet; returns null when the property is
        // absent or cannot be parsed.
        parseConfig(UXImpl.getInstance().getApplication());
        return plugConfigObj;
    }

    public void parseConfig(Application app) {
        // Parsing happens once: after a successful parse later calls return at once. An empty or
        // bad property leaves the field null, so the next call reads the file again.
        if (this.plugConfigObj != null)
            return;

        PropertiesUtil propertiesUtil = new PropertiesUtil("/assets/plugin.properties", app);
        String str = propertiesUtil.getValue("plugin");
        if (TextUtils.isEmpty(str)) {
            LogUtil.errorDB(TAG, "properties plugin is null");
            return;
        }
        mPluginIndoStr = str;
        LogUtil.i(TAG, "properties plugin :" + str);

        try {
            // A parse error is logged and leaves plugConfigObj null, while mPluginIndoStr still
            // holds the raw text.
            plugConfigObj = new JSONObject(str);
        } catch (Throwable e) {
            LogUtil.errorDB(TAG, e);
        }
    }

    /**
     * Unlike the init steps, an exception from a plugin is not caught here; it reaches the caller,
     * and plugins later in the iteration are not notified.
     */
    public void onCreate(Activity context) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onCreate(context);
        }
    }

    public void onStart(Activity context) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onStart(context);
        }
    }

    public void onResume(Activity context) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onResume(context);
        }
    }

    public void onPause(Activity context) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onPause(context);
        }
    }

    public void onStop(Activity context) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onStop(context);
        }
    }

    public void onDestroy(Activity context) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onDestroy(context);
        }
    }

    public void onNewIntent(Activity context, Intent intent) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onNewIntent(context, intent);
        }
    }

    public void onRestart(Activity context) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onRestart(context);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
        Set<String> keys = pluginModelMaps.keySet();
        for (String key : keys) {
            pluginModelMaps.get(key).onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
    }

}
