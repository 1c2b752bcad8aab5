/*
 * Adapts network task callbacks to a ResponseListener: a successful reply becomes a map holding
 * the headers and the UTF-8 decoded body, while both failure paths pass null, so the listener
 * handles every outcome through one method.
 */
package com.getui.gtc.c.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.getui.gtc.net.BaseTask;
import com.getui.gtc.net.ResponseListener;

public final class ResponseCallback extends BaseTask {

    public ResponseCallback(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(Map<String, List<String>> header, byte[] response) {
        try {
            if (listener != null) {
                HashMap map = new HashMap();
                map.put("header", header);
                map.put("data", new String(response, "utf-8"));

                listener.onResponse(map);
            }
        } catch (Throwable e) {}
    }

    @Override
    public final void onFailure(int serverErrorCode) {
        if (listener != null) {
            // Any exception thrown by the listener is swallowed here and does not propagate out of
            // this callback.
            try {
                listener.onResponse(null);
            } catch (Throwable e) {}
        }
    }

    @Override
    public final void onFailure(Throwable e) {
        if (listener != null) {
            try {
                listener.onResponse(null);
            } catch (Throwable e1) {}
        }
    }
}
