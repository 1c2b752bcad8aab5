// Stand-in for the Getui GTC SDK's Constants (SDK not served). Nothing sends to this address; it points at this machine.
package com.getui.gtc.store;

public final class Constants {

    public static final String BI_UPLOAD_URL = "http://127.0.0.1/gtc/bi";
}
