/*
 * Reads values from the app's own manifest meta-data through PackageManager with GET_META_DATA.
 * The three typed getters catch every failure, including a missing meta-data bundle. They queue
 * the failure to LogUtil's database log and fall back to false, the empty string or 0. getAppInfo
 * instead returns null when the package lookup fails.
 */
package com.gallerel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaUtil {
    public static Boolean getMetaBoolean(Context cont, String name) {
        try {
            PackageManager pm = cont.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(cont.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key gives the Bundle default false, the same result as a failure, so
            // callers cannot tell the two apart.
            return ai.metaData.getBoolean(name);

        } catch (Throwable e) {
            LogUtil.errorDB("MetaUtil", e);
            e.printStackTrace();
            return false;
        }
    }


    public static String getMetaData(Context cont, String name) {
        try {
            PackageManager pm = cont.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(cont.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key returns null from the Bundle, not the empty string used for failures.
            return ai.metaData.getString(name);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.errorDB("MetaUtil", e);
        }
        return "";
    }


    public static int getMetaInt(Context cont, String name) {
        try {
            PackageManager pm = cont.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(cont.getPackageName(), PackageManager.GET_META_DATA);
            return ai.metaData.getInt(name);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.errorDB("MetaUtil", e);
        }
        return 0;
    }


    public static ApplicationInfo getAppInfo(Context cont) {
        ApplicationInfo ai = null;
        try {
            PackageManager pm = cont.getPackageManager();
            ai = pm.getApplicationInfo(cont.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai;
    }


}
