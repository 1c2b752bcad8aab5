// Stand-in for the Getui GS SDK's GsConfig (SDK not served): the SDK's debug switch.
package com.getui.gs.ias.core;

public class GsConfig {

    private static boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
        SdkConfig.debugEnabled = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }
}
