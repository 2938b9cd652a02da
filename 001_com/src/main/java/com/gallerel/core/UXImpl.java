/*
 * Holds the process-wide SDK state: application, activity, config string, first init error and
 * version. Init, callback and permission calls are forwarded by reflection to
 * com.gallerel.core.UXOpenSdk through UXInvokeHelper.invokeMethod. initApplication must run first,
 * since it sets the application that reflection, preferences and SQLiteHelper depend on. doUpdate
 * downloads a new core jar, swaps it in through UXInvokeHelper and records its version in
 * preferences; setUpdateComplete marks the flow as ended on its failure paths.
 */
package com.gallerel.core;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.gallerel.entity.UInitConfig;
import com.gallerel.http.IZSUpdateListener;
import com.gallerel.http.MyHttpClient;
import com.gallerel.notifier.AccountCallBack;
import com.gallerel.notifier.InitNotifier;
import com.gallerel.notifier.Notifier;
import com.gallerel.notifier.PermissionNotifier;
import com.gallerel.open.Extend;
import com.gallerel.open.GalleRelApplication;
import com.gallerel.util.LogUtil;
import com.gallerel.util.MetaUtil;
import com.gallerel.util.SPUtil;
import com.gallerel.util.UXInvokeHelper;

public class UXImpl {

    public String sdkConfigStr;
    /**
     * Starts empty; setInitErrorMsg fills it only while it is empty, so the first error reported
     * wins.
     */
    public String                 initErrorMsg   = "";

    public static volatile UXImpl instance;

    public Application            application    = null;
    public Activity               activity       = null;

    /**
     * Reset to false by initApplication and set to true only through setUpdateComplete.
     */
    public boolean   updateComplete = false;
    public String    sdkVersion     = "";

    public static UXImpl getInstance() {
        if (instance == null) {
            synchronized (UXImpl.class) {
                if (instance == null) {
                    instance = new UXImpl();
                }
            }
        }
        return instance;
    }

    public GalleRelApplication getApplication() {
        // The cast throws ClassCastException if the stored application is not a
        // GalleRelApplication.
        return (GalleRelApplication)application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getSdkConfigStr() {
        return sdkConfigStr;
    }

    public void setSdkConfigStr(String sdkConfigStr) {
        this.sdkConfigStr = sdkConfigStr;
    }

    public String getSdkVersion() {

        // Returns the cached value once a non-empty one has been found. An empty result is not
        // cached, so later calls read the stores again.
        if (!TextUtils.isEmpty(sdkVersion)) {
            return sdkVersion;
        }
        // 优先从沙盒读取版本号
        String version = SPUtil.getInstance(application).getString("UX_Sdk_Core_Version");

        // 如果沙盒里没有版本号，就去 manifest 读取
        if (TextUtils.isEmpty(version)) {
            // Meta-data is read only when preferences hold no version, so a version saved by
            // doUpdate takes precedence over the one in the manifest.
            version = MetaUtil.getMetaData(application, "UX_Sdk_Core_Version");
        }

        if (!TextUtils.isEmpty(version)) {
            sdkVersion = version;
        }
        return version;

    }

    public String getInitErrorMsg() {
        return initErrorMsg;
    }

    public boolean isUpdateComplete() {
        return updateComplete;
    }

    public boolean isUseAssetsJar() {
        return MetaUtil.getMetaBoolean(application, "UX_SDK_USE_ASSETS_JAR");
    }

    public void initActivity(Activity act) {
        this.activity = act;
        invokeMethodOpenSdk("initActivity", new Object[]{act}, new Class[]{Activity.class});
    }

    public void initActivity(Activity act, UInitConfig initConfig) {
        this.activity = act;
        invokeMethodOpenSdk("initActivity", new Object[]{act, initConfig}, new Class[]{Activity.class, UInitConfig.class});
    }

    public void initApplication(Application application) {
        this.application = application;
        this.updateComplete = false;
        // A failed copy is logged and recorded as an init error, but the reflective
        // initApplication call still runs.
        if(!UXInvokeHelper.copySdkToSandboxIfNotExists(application)){
            LogUtil.errorDB("DXSdkImpl", "JAR 文件拷贝失败");
            setInitErrorMsg("资源拷贝失败");
        }
        invokeMethodOpenSdk("initApplication", new Object[]{application}, new Class[]{Application.class});

        // The native library is loaded only after the reflective call, and only if Extend reports
        // "oaid" support.
        if(Extend.getInstance().isSupport("oaid")){
            System.loadLibrary("msaoaidsec");
        }
    }

    public void regiestEventCallback(Activity activity, InitNotifier initNotifier, AccountCallBack accountCallBack) {
        this.activity = activity;
        invokeMethodOpenSdk("regiestEventCallback", new Object[]{activity, initNotifier, accountCallBack}, new Class[]{Activity.class, InitNotifier.class, AccountCallBack.class});
    }

    public void setInitErrorMsg(String errorMsg) {
        if (TextUtils.isEmpty(initErrorMsg)) {
            initErrorMsg = errorMsg;
        }
    }

    public void setUpdateComplete() {
        this.updateComplete = true;
        LogUtil.i("DXSdkImpl", "now assets core jar version: " + MetaUtil.getMetaData(application, "UX_Sdk_Core_Version"));
        LogUtil.i("DXSdkImpl", "now sanbox core jar version : " + SPUtil.getInstance(application).getString("UX_Sdk_Core_Version"));
        LogUtil.i("DXSdkImpl","sUpdateComplete: " + updateComplete);
    }

    public Object invokeMethodOpenSdk(String methodName) {
        // Empty arrays select the no-parameter overload of the named method.
        return invokeMethodOpenSdk(methodName, new Object[0], new Class[0]);
    }

    public Object invokeMethodOpenSdk(String methodName, Object[] args, Class<?>[] argTypes) {
        // Passes the application and this class's name along with the target class, method name,
        // arguments and parameter types; args and argTypes must line up one to one.
        return UXInvokeHelper.invokeMethod(application, this.getClass().getName(), "com.gallerel.core.UXOpenSdk", methodName, args, argTypes);
    }

    public void doUpdate(final String jarDownUrl, final String updateVersion) {

        String                    jarPath  = UXInvokeHelper.getDownloadJarPath();
        // Reports code 1206 before the download starts; 1207 follows as a failure in
        // onUpdateFailed or as a success in onUpdateCompleted.
        Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1206");
        LogUtil.i("DXSdkImpl", "start down ："+jarDownUrl);
        LogUtil.i("DXSdkImpl", "start down version："+updateVersion);
        MyHttpClient.downLoad(jarDownUrl, jarPath, new IZSUpdateListener() {

            @Override
            public void onStartUpdating(int totalSize) {
                LogUtil.i("DXSdkImpl","onStartUpdating totalSize ："+totalSize);

            }

            @Override
            public void onUpdateProgress(int progress) {

            }

            @Override
            public void onUpdateFailed(int errorCode) {

                LogUtil.waringDB("DXSdkImpl","onUpdateFailed  " + errorCode);
                // A failed download ends the update flow here, so isUpdateComplete turns true.
                setUpdateComplete();
                Extend.getInstance().callFunction("commom", "reportCollection4FailEx", "1207", errorCode + "-" + "onUpdateFailed");

            }

            @Override
            public void onUpdateCompleted() {
                LogUtil.i("DXSdkImpl", "onUpdateCompleted  ");
                // If replacing the old jar fails, the flow is marked complete. If it succeeds,
                // only the new version is saved, and updateComplete is left as it was.
                boolean isSuccess = UXInvokeHelper.replaceOldJarFile(application);
                if (!isSuccess) {
                    LogUtil.waringDB("DXSdkImpl","replaceOldJarFile fail ");
                    setUpdateComplete();
                } else{
                    SPUtil.getInstance(application).put("UX_Sdk_Core_Version", updateVersion);
                }
                Extend.getInstance().callFunction("commom", "reportCollection4Succ", "1207");
            }
        });
    }

    public void requestSdkConfig(Activity activity, Notifier notifier) {
        // Forwarded as is; the result of the reflective call is dropped.
        invokeMethodOpenSdk("requestSdkConfig", new Object[]{activity, notifier}, new Class[]{Activity.class, Notifier.class});
    }

    public void requestPermission(Activity activity, String[] permissions, int requestCode, PermissionNotifier notifier) {
        if (TextUtils.isEmpty(getSdkConfigStr())) {
        }
        UXImpl.getInstance().invokeMethodOpenSdk("requestPermission", new Object[]{activity, permissions, requestCode, notifier}, new Class[]{Activity.class, String[].class, int.class, PermissionNotifier.class});
    }
}
