/*
 * Reads device and app facts through the Application that UXImpl holds. Readers that call system
 * services catch any Throwable, log it and return a fallback: "" for text, -1 for the version
 * code, false for checks and NET_NONE for the network type. getNetworkTypeSev maps the active
 * connection and its mobile subtype to the server's numeric codes. The two getIp overloads differ
 * in kind. The one without arguments returns a local IPv4 address at once. The other returns
 * nothing and passes the public IP lookup to IPUtil, which answers through the notifier.
 */
package com.gallerel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gallerel.common.DataCache;
import com.gallerel.core.UXImpl;
import com.gallerel.notifier.UXNotifier;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and app facts from the device's own APIs. Every member is static: the code calls them
 * directly and Extend reaches them by name and argument count (module "device"), so the names
 * must stay unique per argument count. A String that cannot be read is "" (never null).
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    /** Network type sent to the server: 1 none, 2 wifi, 3 2G, 4 3G, 5 4G, 6 5G, 7 other. */
    private static final int NET_NONE = 1;
    private static final int NET_WIFI = 2;
    private static final int NET_2G = 3;
    private static final int NET_3G = 4;
    private static final int NET_4G = 5;
    private static final int NET_5G = 6;
    private static final int NET_OTHER = 7;

    /**
     * Every context-based reader goes through here. A null Application makes the next call throw
     * NullPointerException, which each caller's catch turns into its fallback.
     */
    private static Context context() {
        return UXImpl.getInstance().getApplication();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static String getAppName() {
        try {
            Context cxt = context();
            // loadLabel resolves the manifest label through PackageManager, whether it is a
            // literal or a string resource.
            return nonNull(String.valueOf(cxt.getApplicationInfo().loadLabel(cxt.getPackageManager())));
        } catch (Throwable e) {
            LogUtil.w(TAG, "getAppName " + e);
        }
        return "";
    }

    private static PackageInfo packageInfo() throws PackageManager.NameNotFoundException {
        Context cxt = context();
        // Flags 0 request only the basic package fields, which hold the version code and name.
        return cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
    }

    public static long getAppVersionCode() {
        try {
            PackageInfo info = packageInfo();
            // From API 28 getLongVersionCode includes the major version in its high 32 bits; older
            // devices give the int versionCode widened to long.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (Throwable e) {
            LogUtil.w(TAG, "getAppVersionCode " + e);
        }
        return -1;
    }

    public static String getAppVersionName() {
        try {
            return nonNull(packageInfo().versionName);
        } catch (Throwable e) {
            LogUtil.w(TAG, "getAppVersionName " + e);
        }
        return "";
    }

    // Whether a package is installed.
    public static boolean isAvilible(String packageName) {
        try {
            // A package that is not installed throws NameNotFoundException, caught here as false.
            // From Android 11 a package hidden by package visibility rules also reads as not
            // installed.
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            LogUtil.w(TAG, "isNetworkAvailable " + e);
        }
        return false;
    }

    public static int getNetworkTypeSev() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, is reported as 1.
            if (info == null || !info.isConnected()) {
                return NET_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NET_WIFI;
            }
            // Connected types other than wifi and mobile, such as ethernet, are reported as 7.
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NET_OTHER;
            }
            // The mobile subtype picks the generation: EDGE gives 3, HSPA gives 4, LTE gives 5 and
            // NR gives 6. IWLAN counts as 4G, and an unlisted subtype gives 7.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NET_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NET_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NET_4G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NET_5G;
                default:
                    return NET_OTHER;
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "getNetworkTypeSev " + e);
        }
        // A failure reads the same as having no network.
        return NET_NONE;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID() {
        try {
            // From Android 8 this value is scoped to the app's signing key and the user, so
            // different apps see different IDs on one device.
            return nonNull(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
            LogUtil.w(TAG, "getAndroidID " + e);
        }
        return "";
    }

    // Needs READ_PHONE_STATE and is refused to apps from Android 10 on, which gives "".
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Without the permission these calls throw SecurityException, which is logged and
                // gives "".
                return nonNull(tm.getImei());
            }
            return nonNull(tm.getDeviceId());
        } catch (Throwable e) {
            LogUtil.w(TAG, "getIMEI " + e);
        }
        return "";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerialNumber() {
        try {
            // Build.getSerial exists from API 26 and needs phone-state permission; earlier devices
            // expose the Build.SERIAL field.
            String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
            // The platform's "unknown" placeholder is treated as unreadable and gives "".
            if (!Build.UNKNOWN.equals(serial)) {
                return nonNull(serial);
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "getSerialNumber " + e);
        }
        return "";
    }

    public static String getModel() {
        return nonNull(Build.MODEL);
    }

    public static String getManufacturer() {
        return nonNull(Build.MANUFACTURER);
    }

    public static String getSystemVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    public static int getSystemVersionCode() {
        // The API level as an int, for example 29 on Android 10.
        return Build.VERSION.SDK_INT;
    }

    // The SSID of the connected wifi without its quotes, "" when not on wifi or hidden.
    public static String getWifiName() {
        try {
            WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // The platform reports UNKNOWN_SSID when there is no wifi connection or the app lacks
            // permission to see the name; both give "".
            if (TextUtils.isEmpty(ssid) || WifiManager.UNKNOWN_SSID.equals(ssid)) {
                return "";
            }
            // A UTF-8 SSID arrives wrapped in quotes, so "Home" in quotes becomes Home. The length
            // check keeps a lone quote from being cut to nothing.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        } catch (Throwable e) {
            LogUtil.w(TAG, "getWifiName " + e);
        }
        return "";
    }

    public static String getMac() {
        // The MAC lookup lives in MacUtil.
        return MacUtil.getMac();
    }

    // The device's own IPv4 address (first non-loopback interface that is up), "" when none.
    public static String getIp() {
        try {
            // Interfaces are taken in the order the platform lists them, and the first match wins,
            // whichever network it belongs to.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped, so an interface with only IPv6 gives nothing.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "getIp " + e);
        }
        return "";
    }

    // The public IP from the IP address service, answered through the notifier.
    public static void getIp(UXNotifier notifier) {
        // The result comes back through the notifier.
        IPUtil.sendGetIp(notifier);
    }

    // The OAID that the "oaid" plugin got, as DataCache caches it; "" until then.
    public static String getOaid() {
        return nonNull(DataCache.getInstance().getOaid());
    }

    // An emulator is told by the build fields that emulator images carry.
    public static boolean isEmulator() {
        // Each field passes through nonNull so the startsWith and contains calls below cannot
        // throw on a missing value.
        String fingerprint = nonNull(Build.FINGERPRINT);
        String model = nonNull(Build.MODEL);
        String hardware = nonNull(Build.HARDWARE);
        String product = nonNull(Build.PRODUCT);
        // One matching field is enough. goldfish and ranchu are the Android emulator's hardware
        // names, and vbox86 marks VirtualBox-based images. A real device whose build fields happen
        // to match is also reported as an emulator.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || nonNull(Build.MANUFACTURER).contains("Genymotion")
                || (nonNull(Build.BRAND).startsWith("generic") && nonNull(Build.DEVICE).startsWith("generic"))
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86")
                || product.equals("sdk")
                || product.startsWith("sdk_")
                || product.contains("google_sdk")
                || product.contains("emulator")
                || product.contains("simulator");
    }
}
