// Stand-in for the Pangle ad SDK's TTAdConstant (the scene passed when a full-screen ad is shown).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
