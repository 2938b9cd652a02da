// Stand-in for the HYKB common library's manager: the app context and the host settings its helpers use.
package com.m3839.sdk.common;

import android.content.Context;

import com.m3839.sdk.common.env.EnvConfig;

public class CommonMananger {

    private static final CommonMananger sInstance = new CommonMananger();

    private Context context;
    private EnvConfig envConfig = new EnvConfig("", "");

    public static CommonMananger getInstance() {
        return sInstance;
    }

    /**
     * Called by the sign-in SDK when it starts; keeps the application context.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public EnvConfig getEnvConfig() {
        return envConfig;
    }

    /**
     * The hosts the helpers send to; no host is set until this is called, so requests fail.
     */
    public void setEnvConfig(EnvConfig envConfig) {
        this.envConfig = envConfig;
    }
}
