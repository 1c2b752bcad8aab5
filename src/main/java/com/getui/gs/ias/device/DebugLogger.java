/*
 * Holds a log tag and a debugLog hook that formats its message only when GsConfig debug is on.
 */
package com.getui.gs.ias.device;

import com.getui.gs.ias.core.GsConfig;

public class DebugLogger {

    public static String TAG = "GSSDK";

    public static void debugLog(String msg) {
        if (GsConfig.isDebugEnable()) {
            msg = "--- " + msg + " ---";
        }
    }
}
