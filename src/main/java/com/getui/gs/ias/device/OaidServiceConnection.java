/*
 * Completes the bind started by OaidHelper.start. On connect it wraps the binder in
 * OaidServiceProxy, reads the OAID into the owner and unbinds; any exception reports an empty OAID
 * through the owner's callback. Disconnection is only logged.
 */
package com.getui.gs.ias.device;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class OaidServiceConnection implements ServiceConnection {

    public final OaidHelper owner;

    public OaidServiceConnection(OaidHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            Logger.logDebug("onServiceConnected");
            OaidHelper.setService(owner, new OaidServiceProxy(service));
            OaidHelper.fetchOaid(owner);
            OaidHelper.disconnect(owner);
        } catch (Throwable throwable) {
            Logger.logObject(throwable);
            OaidHelper.handleFailure(owner);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logDebug("onServiceDisconnected");
    }
}
