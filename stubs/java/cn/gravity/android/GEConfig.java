// Stand-in for the GravityEngine attribution SDK's config: the access token (one config per token) and mode.
package cn.gravity.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GEConfig {

    public enum ModeEnum {
        NORMAL, DEBUG
    }

    private static final Map<String, GEConfig> sConfigs = new HashMap<>();

    final String accessToken;
    ModeEnum mode = ModeEnum.NORMAL;

    private GEConfig(String accessToken) {
        this.accessToken = accessToken;
    }

    public static synchronized GEConfig getInstance(Context context, String accessToken) {
        GEConfig config = sConfigs.get(accessToken);
        if (config == null) {
            config = new GEConfig(accessToken);
            sConfigs.put(accessToken, config);
        }
        return config;
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }
}
