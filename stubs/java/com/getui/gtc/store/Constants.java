// Stand-in for the Getui GTC SDK's Constants (SDK not served): the BI upload address (nothing sends to it; it points at
// this machine), the device-id cipher key, the gicid held in memory and the application context (set by GsManager.init).
package com.getui.gtc.store;

import android.content.Context;

public final class Constants {

    public static final String BI_UPLOAD_URL = "http://127.0.0.1/gtc/bi";

    public static String cipherKey = "gtc-device-ids";

    public static String gicid;

    public static Context appContext;
}
