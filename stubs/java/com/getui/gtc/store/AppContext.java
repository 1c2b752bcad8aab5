// Stand-in for the Getui GTC SDK's AppContext (SDK not served): holds the application context (set by GsManager.init).
package com.getui.gtc.store;

import android.content.Context;

public final class AppContext {

    private static final AppContext instance = new AppContext();

    public Context context;

    public static AppContext getInstance() {
        return instance;
    }
}
