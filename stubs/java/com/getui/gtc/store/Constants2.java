// Stand-in for the Getui GTC SDK's Constants2 (SDK not served): the device-id cipher key, the gicid held in
// memory and the application context (set by GsManager.init).
package com.getui.gtc.store;

import android.content.Context;

public final class Constants2 {

    public static String cipherKey = "gtc-device-ids";

    public static String gicid;

    public static Context appContext;
}
