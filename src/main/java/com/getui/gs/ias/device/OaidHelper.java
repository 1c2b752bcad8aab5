/*
 * Obtains the OAID from a system identifier service over a bound connection. start binds with
 * connection, and OaidServiceConnection then calls setService, fetchOaid and disconnect in that
 * order. As a result, handleOaidResult reads through the proxy and the service is unbound
 * afterwards. The callback gets the OAID, or an empty string when binding or reading fails.
 */
package com.getui.gs.ias.device;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class OaidHelper {

    public static OaidHelper instance;

    /**
     * Lazily creates the shared instance with double-checked locking, so all callers share one
     * connection object and one set of results.
     */
    public static OaidHelper getInstance() {
        if (instance == null) {
            synchronized (OaidHelper.class) {
                if (instance == null) {
                    instance = new OaidHelper();
                }
            }
        }
        return instance;
    }

    // Accessors used by OaidServiceConnection
    public static OaidServiceProxy setService(OaidHelper helper, OaidServiceProxy service) {
        helper.service = service;
        return service;
    }

    public static void fetchOaid(OaidHelper helper) {
        helper.handleOaidResult();
    }

    public static void disconnect(OaidHelper helper) {
        helper.unbind();
    }

    public static void handleFailure(OaidHelper helper) {
        helper.notifyEmptyOaid();
    }

    public Context context;
    public String oaid;
    public boolean trackLimited;
    public String hwidVersion;
    public boolean fetched;
    public OaidServiceProxy service;

    public OaidCallback callback;

    /**
     * Replaces any earlier context and callback, so only the latest caller is notified. If
     * bindService returns false, the callback gets an empty string right away; otherwise the
     * result arrives later through the connection.
     */
    public void start(Context context, OaidCallback callback) {
        try {
            this.context = context;
            this.callback = callback;
            Logger.logDebug("start bind oaid service");
            Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
            intent.setPackage("com.huawei.hwid");
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                notifyEmptyOaid();
            }
        } catch (Throwable throwable) {
            Logger.logObject(throwable);
            notifyEmptyOaid();
        }
    }

    /**
     * Created with the instance and reused for both bindService and unbindService, which must
     * receive the same object.
     */
    public ServiceConnection connection = new OaidServiceConnection(this);

    private void unbind() {
        context.unbindService(connection);
        Logger.logDebug("oaid service unBind");
    }

    /**
     * Needs service set first; with it null the call throws and the failure path sends an empty
     * string. fetched becomes true only after both binder reads complete.
     */
    private void handleOaidResult() {
        try {
            oaid = service.getOaid();
            trackLimited = service.isOaidTrackLimited();
            hwidVersion = getHwidVersion();

            fetched = true;
            Logger.logDebug("get oaid result>> oaid:" + oaid + "  isTrackLimited:" + trackLimited + "  hwidVersion:" + hwidVersion);
            if (callback != null) {
                callback.onOaidResult(oaid);
            }
        } catch (Throwable throwable) {
            Logger.logObject(throwable);
            notifyEmptyOaid();
        }
    }

    private String getHwidVersion() {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo("com.huawei.hwid", 0);
            return packageInfo.versionName;
        } catch (Throwable throwable) {
            Logger.logObject(throwable);
            return "";
        }
    }

    private void notifyEmptyOaid() {
        try {
            if (callback != null) {
                callback.onOaidResult("");
            }
        } catch (Throwable throwable) {
            Logger.logObject(throwable);
        }
    }
}
