// Stand-in for the Getui GTC SDK's IdRequestTask (SDK not served): asks the push SDK for this device's client id
// (cid) and hands it to the listener; an empty cid when push is not initialised.
package com.getui.gtc.util;

import android.content.Context;

import com.getui.gtc.util.callback.ResponseEvent;
import com.getui.gtc.util.callback.ResultListener;
import com.igexin.sdk.PushManager;

public final class IdRequestTask implements Runnable {

    private final Context context;
    private final ResultListener listener;

    public IdRequestTask(Context context, ResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        String cid = PushManager.getInstance().getClientid(context);
        listener.onResult(new ResponseEvent(cid == null ? "" : cid));
    }
}
