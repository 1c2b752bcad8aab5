// Stand-in for the Getui GTC SDK's StoreKeys (SDK not served): the key that stored task contents and entities are encrypted with.
package com.getui.gtc.store;

public final class StoreKeys {

    public static String dataKey = "gtc-task-data";
}
