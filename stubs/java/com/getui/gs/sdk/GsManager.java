// Stand-in for the Getui GS SDK's GsManager (SDK not served): init hands the application context to the
// GS/GTC parts and gives DataManager its database.
package com.getui.gs.sdk;

import android.content.Context;

import com.getui.gs.ias.core.SdkConfig;
import com.getui.gtc.d.database.DbHelper;
import com.getui.gtc.store.AppContext;
import com.getui.gtc.store.Constants;
import com.getui.gtc.store.DataManager;

public final class GsManager {

    private static final GsManager instance = new GsManager();

    public static GsManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SdkConfig.context = app;
        AppContext.getInstance().context = app;
        Constants.appContext = app;
        DataManager manager = DataManager.getInstance();
        if (manager.dbHelper != null) {
            manager.dbHelper.close();
        }
        manager.dbHelper = new DbHelper(app);
    }
}
