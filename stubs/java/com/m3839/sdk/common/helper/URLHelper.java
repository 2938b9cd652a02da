// Stand-in for the HYKB common library's URLHelper: page addresses on the configured host.
package com.m3839.sdk.common.helper;

import com.m3839.sdk.common.CommonMananger;

public class URLHelper {

    private static final URLHelper sInstance = new URLHelper();

    public static URLHelper getHelper() {
        return sInstance;
    }

    /**
     * The app's download page on the configured host; empty when no host is set.
     */
    public String downloadHykbApp() {
        String host = CommonMananger.getInstance().getEnvConfig().currentHost;
        return host == null || host.isEmpty() ? "" : host + "/download";
    }
}
