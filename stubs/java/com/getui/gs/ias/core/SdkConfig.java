// Stand-in for the Getui GS SDK's SdkConfig (SDK not served): the context and debug flag that its Logger reads.
package com.getui.gs.ias.core;

import android.content.Context;

public class SdkConfig {

    public static boolean debugEnabled;

    public static Context context;
}
