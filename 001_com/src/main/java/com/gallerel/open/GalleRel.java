/*
 * Public entry point for game code. Each method forwards to the UXImpl singleton, most by naming
 * an open-SDK method and passing its arguments with their declared parameter types for a
 * reflective call. regiestEventCallback hands over the init and account callbacks, onCreate or
 * initSdk gives UXImpl the host activity, and the remaining methods relay the host's lifecycle,
 * result, permission and new-intent events. Account, pay, role-report, float-view and exit calls
 * return nothing here.
 */
package com.gallerel.open;

import android.app.Activity;
import android.content.Intent;

import com.gallerel.core.UXImpl;
import com.gallerel.entity.UGameRoleInfo;
import com.gallerel.entity.UInitConfig;
import com.gallerel.entity.UOrderInfo;
import com.gallerel.notifier.AccountCallBack;
import com.gallerel.notifier.InitNotifier;
import com.gallerel.notifier.PermissionNotifier;
import com.gallerel.notifier.UXNotifier;

public class GalleRel {

    /**
     * Set lazily under double-checked locking in getInstance; volatile so other threads see a
     * fully constructed object.
     */
    public static volatile GalleRel instance;

    public GalleRel() {
    }

    public static GalleRel getInstance() {
        if (instance == null) {
            synchronized (GalleRel.class) {
                if (instance == null) {
                    instance = new GalleRel();
                }
            }
        }
        return instance;
    }

    /**
     * Goes to UXImpl directly, not by reflection.
     */
    public void regiestEventCallback(Activity activity,
                                     InitNotifier initNotifier, AccountCallBack accountCallBack) {
       UXImpl.getInstance().regiestEventCallback(activity, initNotifier, accountCallBack);
    }

    public void getPlayerInfo(UXNotifier playerInfoNotifier) {
        Object[] objects = {playerInfoNotifier};
        Class<?>[] cs = {UXNotifier.class};
        // Declared as UXNotifier.class so the method is matched by its interface parameter type,
        // not by the caller's implementation class.
        UXImpl.getInstance().invokeMethodOpenSdk("getPlayerInfo", objects, cs);
    }

    public void cancelAccount() {
        // Parameterless form of invokeMethodOpenSdk, as with login, logout, the float-view calls
        // and exit.
        UXImpl.getInstance().invokeMethodOpenSdk("cancelAccount");
    }

    public void login() {
        UXImpl.getInstance().invokeMethodOpenSdk("login");
    }

    public void logout() {
        UXImpl.getInstance().invokeMethodOpenSdk("logout");
    }

    public void pay(UOrderInfo orderInfo) {
        Object[] objects = {orderInfo};
        Class<?>[] cs = {UOrderInfo.class};
        // Fire-and-forget: the order is forwarded and nothing is returned.
        UXImpl.getInstance().invokeMethodOpenSdk("pay", objects, cs);
    }

    public void reportRoleData(String type, UGameRoleInfo roleInfo) {
        Object[] objects = {type, roleInfo};
        Class<?>[] cs = {String.class, UGameRoleInfo.class};
        UXImpl.getInstance().invokeMethodOpenSdk("reportRoleData", objects, cs);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are boxed in objects but declared int.class, matching a
        // method that takes primitive ints.
        Object[] objects = {activity, requestCode, resultCode, data};

        Class<?>[] cs = {Activity.class, int.class, int.class, Intent.class};
        UXImpl.getInstance().invokeMethodOpenSdk("onActivityResult", objects, cs);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        Object[] objects = {activity, requestCode, permissions, grantResults};
        // Same shape: int.class for the code, and the arrays typed as String[] and int[].
        Class<?>[] cs = {Activity.class, int.class, String[].class, int[].class};
        UXImpl.getInstance().invokeMethodOpenSdk("onRequestPermissionsResult", objects, cs);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Object[] objects = {activity, intent};
        Class<?>[] cs = {Activity.class, Intent.class};
        UXImpl.getInstance().invokeMethodOpenSdk("onNewIntent", objects, cs);
    }

    public void showFloatView() {
        UXImpl.getInstance().invokeMethodOpenSdk("showFloatView");
    }

    public void hideFloatView() {
        UXImpl.getInstance().invokeMethodOpenSdk("hideFloatView");
    }

    public void exit() {
        UXImpl.getInstance().invokeMethodOpenSdk("exit");
    }

    public String getSdkVersion() {
        // Read directly from UXImpl, not by reflection.
        return UXImpl.getInstance().getSdkVersion();
    }

    public void requestPermission(Activity activity, String[] permission,
                                  int requestCode, PermissionNotifier notifier) {
        // Handled directly by UXImpl, not through invokeMethodOpenSdk.
        UXImpl.getInstance().requestPermission(activity, permission, requestCode,
                notifier);
    }

    /**
     * Each lifecycle relay from here down passes the activity as its only argument, typed
     * Activity.class.
     */
    public void onStart(Activity activity) {
        Object[] objects = {activity};
        Class<?>[] cs = {Activity.class};
        UXImpl.getInstance().invokeMethodOpenSdk("onStart", objects, cs);
    }

    public void onResume(Activity activity) {
        Object[] objects = {activity};
        Class<?>[] cs = {Activity.class};
        UXImpl.getInstance().invokeMethodOpenSdk("onResume", objects, cs);
    }

    public void onPause(Activity activity) {
        Object[] objects = {activity};
        Class<?>[] cs = {Activity.class};
        UXImpl.getInstance().invokeMethodOpenSdk("onPause", objects, cs);
    }

    public void onStop(Activity activity) {
        Object[] objects = {activity};
        Class<?>[] cs = {Activity.class};
        UXImpl.getInstance().invokeMethodOpenSdk("onStop", objects, cs);
    }

    public void onDestroy(Activity activity) {
        Object[] objects = {activity};
        Class<?>[] cs = {Activity.class};
        UXImpl.getInstance().invokeMethodOpenSdk("onDestroy", objects, cs);
    }

    public void onRestart(Activity activity) {
        Object[] objects = {activity};
        Class<?>[] cs = {Activity.class};
        UXImpl.getInstance().invokeMethodOpenSdk("onRestart", objects, cs);
    }

    public void onCreate(Activity activity) {
        // Stored in UXImpl before the open SDK's onCreate is invoked, so it is already set while
        // that call runs.
        UXImpl.getInstance().setActivity(activity);
        Object[] objects = {activity};
        Class<?>[] cs = {Activity.class};
        UXImpl.getInstance().invokeMethodOpenSdk("onCreate", objects, cs);
    }

    /**
     * 初始化SDK
     * @param mainActivity 传入宿主App界面,比如MainActivity
     */

    @Deprecated
    public void initSdk(Activity mainActivity) {
        // Same setup without a UInitConfig; the two-argument form below passes one.
        UXImpl.getInstance().initActivity( mainActivity);
    }
    /**
     * 初始化SDK
     * @param mainActivity 传入宿主App界面,比如MainActivity
     * @param initConfig 参数配置
     */
    public void initSdk(Activity mainActivity, UInitConfig initConfig) {
        // Both initSdk forms go to UXImpl.initActivity directly, not by reflection.
        UXImpl.getInstance().initActivity( mainActivity,initConfig);
    }
}
