// Stand-in for the Getui push SDK's PushManager (SDK not served; push is a service that commands devices).
// It keeps the push service and intent service the app registers and the alias it binds; deliver(ctx, payload)
// hands a GTTransmitMessage to the registered GTIntentService as the push service would.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();

    private Class<? extends Service> pushServiceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private String alias;
    private String clientId;

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts push: remembers the service and this device's client id (made once, kept in preferences). */
    public synchronized void initialize(Context context, Class<? extends Service> serviceClass) {
        pushServiceClass = serviceClass;
        SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        clientId = prefs.getString("cid", null);
        // The cid exists once this returns, and onReceiveClientId is never called; the Getui SDK
        // gets its cid later from its server, via the intent service.
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("cid", clientId).apply();
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentServiceClass = serviceClass;
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        this.alias = alias;
        return alias != null && clientId != null;
    }

    public synchronized String getAlias() {
        return alias;
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** Stand-in only: a payload from the push server reaches the registered intent service. */
    public boolean deliver(Context context, byte[] payload) {
        Class<? extends GTIntentService> serviceClass;
        synchronized (this) {
            serviceClass = intentServiceClass;
        }
        if (serviceClass == null) {
            return false;
        }
        try {
            GTIntentService service = serviceClass.getDeclaredConstructor().newInstance();
            service.attach(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            GTTransmitMessage message = new GTTransmitMessage();
            message.setPayload(payload);
            service.onReceiveMessageData(context, message);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
