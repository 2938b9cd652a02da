/*
 * Base type for every plugin: the manager creates one instance per configured key, validates and
 * initialises it with the application, then gives it the activity and forwards lifecycle events.
 * initApplication runs the subclass check first and calls initApplicationEX only when the check
 * passes. The lifecycle hooks do nothing unless overridden.
 */
package com.gallerel.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.gallerel.util.LogUtil;

import org.json.JSONObject;

/**
 * 所有业务的父类
 */
public abstract class BasePlugin {
    protected String myModelType = "";
    protected String TAG = "BasePlugin";
    protected Activity mActivity;
    protected boolean mInitSuccess = false;

    /**
     * @param tf 业务模型类型
     */
    public BasePlugin(String tf) {
        // The log tag becomes the concrete subclass's simple name, so each plugin logs under its
        // own class name.
        TAG = this.getClass().getSimpleName();
        myModelType = tf;
    }

    /**
     * 校验组件数据后初始化
     */
    public void initApplication(Application app, JSONObject sJsonPluginConfig) {
        // When checkData returns false, initApplicationEX is skipped and the problem is only
        // logged; no exception or status reaches the caller.
        boolean status = checkData(app, sJsonPluginConfig);
        if (!status) {
            LogUtil.e(TAG, "组件数据异常");
            return;
        }

        initApplicationEX(app);
    }

    public abstract void initApplicationEX(Application app);

    /**
     * 初始化activty
     */
    public abstract void initActivity(Activity activty);

    //---------------------------------------------------------------------------activity相关-------------------------------------------
    public void onCreate(Activity context) {

    }

    public void onResume(Activity context) {

    }

    public void onStart(Activity context) {

    }

    public void onPause(Activity context) {

    }

    public void onStop(Activity context) {

    }

    public void onRestart(Activity context) {

    }


    public void onDestroy(Activity context) {

    }

    public void onNewIntent(Activity context, Intent intent) {

    }

    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * 检查数据是否正全，子类实现
     */
    public abstract boolean checkData(Application context, JSONObject sJsonPluginConfig);
}
