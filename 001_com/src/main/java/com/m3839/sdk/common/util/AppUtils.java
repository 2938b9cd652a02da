/*
 * Static helpers over PackageManager, ActivityManager and Intent for installed-app queries,
 * version checks, signatures and app state. Package lookups catch failures and return a marker
 * instead: -1 for version codes, "" for names, and null for package info, signatures or the icon.
 * The check* methods then just compare such results against a minimum, so a missing app gives -1
 * and fails every check with a positive minimum. Nothing is cached; each call asks the system
 * again.
 */
package com.m3839.sdk.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.m3839.sdk.common.helper.URLHelper;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class AppUtils {

    /**
     * Digest name that getSignInfo passes to MessageDigest.
     */
    public static final String SHA1 = "SHA1";

    /**
     * 检测指定应用是否达到最小版本
     *
     * @param context
     * @param packageName       应用包名
     * @param minVersionName    指定最小版本
     * @return    true：大于等于指定版本
     */
    @Deprecated
    public static boolean checkVersion(Context context, String packageName, String minVersionName) {
        // A missing package or failed lookup gives "" and so false; otherwise the names are
        // compared dot-separated part by part, numeric parts by value.
        String hykbVersionName = AppUtils.getVersionName(context, packageName);
        if (TextUtils.isEmpty(hykbVersionName)) {
            return false;
        } else {
            return compareVersionName(hykbVersionName, minVersionName) >= 0;
        }
    }

    /**
     * Compares dot-separated parts left to right, padding the shorter name with "0". All-digit
     * parts are compared as BigInteger values, so their length doesn't matter; other parts are
     * compared as strings. Examples: "1.10" vs "1.9" is positive because 10 > 9, "1.2" vs "1.2.0"
     * gives 0, and "1.2a" vs "1.2b" is decided by string order. Only the sign of the result has
     * meaning.
     */
    private static int compareVersionName(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            if (sa.matches("\\d+") && sb.matches("\\d+")) {
                c = new BigInteger(sa).compareTo(new BigInteger(sb));
            } else {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
    /**
     * 获取APP名字
     *
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        // Returns the label shown for this app. Any failure prints the trace and falls back to "".
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            Log.i("AppUtils", "name = " + name);
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取当前应用versionCode
     *
     */
    public static long getAppVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // From API 28 (P) the long code is used, which includes the major part; older levels
            // have only the int field. Any failure returns -1, and NoSuchMethodError is caught as
            // well in case the long getter is missing at run time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            return -1;
        } catch (NoSuchMethodError e) {
            return -1;
        }
    }

    /**
     * 获取好游快爆的版本号
     *
     */
    public static long getHykbVersionCode(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Same lookup as getAppVersionCode, but for a fixed package name rather than the
            // calling app, so it gives -1 when that package isn't installed.
            PackageInfo packageInfo = packageManager.getPackageInfo("com.xmcy.hykb", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            return -1;
        } catch (NoSuchMethodError e) {
            return -1;
        }
    }

    /**
     * 获取好游快爆的版本名
     * @param context
     * @return
     */
    public static String getHykbVersionName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.xmcy.hykb", 0);
            // Gives "" when the package isn't installed, which checkVersion treats as failing.
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取指定应用包信息
     *
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Null on any failure, so callers must check before reading fields.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSignInfo(Context context) {
        Context applicationContext = context.getApplicationContext();
        Signature[] signatures = getSignatures(context, applicationContext.getPackageName());
        // Uses only the first signature of the calling app and returns its SHA1 fingerprint as
        // lowercase hex with no separators.
        return getSignatureString(signatures[0], SHA1);
    }

    /**
     * 获取签名信息
     *
     */
    public static String getSignatureString(Signature sig, String algorithm) {
        byte[] hexBytes = sig.toByteArray();
        // Returned unchanged when the algorithm name isn't supported.
        String fingerPrint = "error!";
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            if (digest != null) {
                byte[] digestBytes = digest.digest(hexBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // Turns each byte into exactly two hex digits. OR-ing 0x100 forces three
                    // digits and the first is dropped: byte 0x0A gives "10a" then "0a", and byte
                    // 0xFF gives "1ff" then "ff". A 20-byte SHA1 digest thus becomes 40
                    // characters.
                    sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
                }
                fingerPrint = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return fingerPrint;
    }

    /**
     * 获取签名
     *
     */
    public static Signature[] getSignatures(Context context, String packageName) {
        try {
            // GET_SIGNATURES fills PackageInfo.signatures. Null is returned when the package isn't
            // found.
            PackageInfo packInfo = context
                    .getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return packInfo.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取指定应用versionCode
     *
     */
    public static long getVersionCode(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // Same version rule as getAppVersionCode, for any package; the result is -1 when that
            // package is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            return -1;
        } catch (NoSuchMethodError e) {
            return -1;
        }
    }

    /**
     * 获取指定应用versionName
     *
     */
    public static String getVersionName(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 当前窗口是否在最前面
     *
     */
    public static boolean isActivityOnTop(Activity activity) {
        ActivityManager mag = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the top task and compares the class name of its top activity with this
        // activity's class. An empty list gives false.
        List<ActivityManager.RunningTaskInfo> liest = mag.getRunningTasks(1);
        if (liest.isEmpty()) {
            return false;
        }
        String name = liest.get(0).topActivity.getClassName();
        if (name.equals(activity.getClass().getName())) {
            return true;
        }
        return false;
    }

    /**
     * 当前应用是否被遮盖
     *
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        // A null process list is reported as not in the background.
        if (runningProcesses == null)
            return false;
        // Starts as background and becomes foreground only if a process of foreground importance
        // lists this app's package.
        boolean isInBackground = true;
        for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : appProcess.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    /**
     * 是否是云游戏运行时环境
     *
     */
    public static boolean isQuickPlayRuntime(Context context){
        try {
            // Reflectively calls the hidden ServiceManager.getService("wifi") and checks the class
            // loader of the returned object. If that loader's toString contains either of two
            // fixed package names, the method returns true. Any reflection failure, including a
            // null result, ends in the catch and gives false.
            ClassLoader classLoader = context.getClassLoader();
            Class<?> serviceManagerClazz = classLoader.loadClass("android.os.ServiceManager");
            Method getServiceMethod = serviceManagerClazz.getDeclaredMethod("getService", String.class);
            getServiceMethod.setAccessible(true);

            Object iBinderObject = getServiceMethod.invoke(serviceManagerClazz, "wifi");

            String classLoaderPath = iBinderObject.getClass().getClassLoader().toString();
            return classLoaderPath.contains("com.hykb.yuanshenmap") || classLoaderPath.contains("com.xmcy.hykb");
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isValidActivity(Activity activity) {
        // isDestroyed needs API 17 or later.
        return activity != null && !activity.isFinishing()
                && !activity.isDestroyed();
    }

    /**
     * 杀死整个应用程序
     *
     */
    public static void killAllProcess(Activity activity) {
        if (activity == null)
            return;
        Context context = activity.getApplicationContext();
        activity.finish();
        ActivityManager activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityMgr.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo apinfo : list) {
                // Kills every listed process except the current one, so this process keeps running
                // after the call; only the activity is finished.
                if (apinfo.pid != android.os.Process.myPid()) {
                    android.os.Process.killProcess(apinfo.pid);
                }
            }
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Starts the activity only if some activity resolves the VIEW intent. Otherwise the URL is
        // logged and nothing opens.
        if (isValidIntent(context, intent)) {
            context.startActivity(intent);
        } else {
            LogUtils.i("AppUtils", "无法打开url：" + url);
        }
    }


    /**
     * 获取应用图标
     */
    public static Drawable getAppIcon(Context context){
        PackageManager pm = context.getPackageManager();
        // Stays null when the app's own info can't be found.
        Drawable icon = null;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            icon = pm.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * 检测是否安装应用
     *
     */
    public static boolean hasInstallPackage(Context context, String packageName){
        // Null or empty names give false without asking PackageManager. A NameNotFoundException
        // leaves packageInfo null, which also gives false.
        if(TextUtils.isEmpty(packageName)){
            return false;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        }
        return packageInfo != null;
    }

    // 判断好游快爆是否支持爆米花功能
    public static boolean checkHykbPopcornVersionCode(Context context){
        return checkHykbVersionCode(context, 314);
    }

    // 判断好游快爆是否支持分享功能
    public static boolean checkHykbShareVersionCode(Context context){
        return checkHykbVersionCode(context, 351);
    }

    public static boolean checkHykbTollVersionCode(Context context){
        // Checks a different fixed package from the check*Hykb*VersionCode methods, through the
        // generic checkVersionCode.
        return checkVersionCode(context, "com.hykb.yuanshenmap", 46);
    }

    /**
     * 检测云游戏工具是否达到支持账号切换的版本
     *
     */
    public static boolean checkHykbToolSwitchAccountVersionCode(Context context) {
        return checkVersionCode(context, "com.hykb.yuanshenmap", 70);
    }

    public static boolean checkHykbVersionCode(Context context){
        return checkHykbVersionCode(context, 237);
    }

    /**
     * A missing app makes getHykbVersionCode return -1, so every positive minimum fails; for
     * example, a minimum of 237 against -1 gives false.
     */
    public static boolean checkHykbVersionCode(Context context, long minVersionCode){
        return getHykbVersionCode(context) >= minVersionCode;
    }

    public static boolean checkVersionCode(Context context, String packageName, long minVersionCode){
        return getVersionCode(context, packageName) >= minVersionCode;
    }

    public static String getDevice() {
        return android.os.Build.MODEL;
    }


    public static int getOsVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static boolean isAliPayAvailable(Context context) {
        // These availability checks only test whether a fixed package name is installed; they
        // don't look at its version.
        return hasInstallPackage(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isQQAvailable(Context context){
        return hasInstallPackage(context, "com.tencent.mobileqq");
    }

    public static boolean isValidIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities in the DEFAULT category, which is what
        // startActivity uses for an implicit intent.
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isWeChatAvailable(Context context) {
        return hasInstallPackage(context, "com.tencent.mm");
    }

    public static void openDownloadHykbApp(Context context) {
        // The download address comes from URLHelper and goes through openUrl's resolve check
        // before anything opens.
        openUrl(context, URLHelper.getHelper().downloadHykbApp());
    }
}
