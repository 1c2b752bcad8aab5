// Stand-in for the SensorsData analytics SDK's SensorsDataUtils (SDK not served): a page's screen url is its class name.
package com.sensorsdata.analytics.android.sdk.util;

public class SensorsDataUtils {

    public static String getScreenUrl(Object page) {
        return page == null ? null : page.getClass().getCanonicalName();
    }
}
