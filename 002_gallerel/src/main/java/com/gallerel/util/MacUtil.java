package com.gallerel.util;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device MAC address (aa:bb:cc:dd:ee:ff) from the network interfaces: wlan0 first, else the
 * first other interface that has one. "" when none is readable (newer Android hides it).
 */
public class MacUtil {

    public static String getMac() {
        try {
            String first = "";
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hw = ni.getHardwareAddress();
                if (hw == null || hw.length == 0 || ni.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : hw) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                if ("wlan0".equals(ni.getName())) {
                    return sb.toString();
                }
                if (first.isEmpty()) {
                    first = sb.toString();
                }
            }
            return first;
        } catch (Throwable e) {
            LogUtil.w("MacUtil", "getMac " + e);
        }
        return "";
    }
}
