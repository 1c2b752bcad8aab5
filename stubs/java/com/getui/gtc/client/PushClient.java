// Stand-in for the Getui GTC SDK's PushClient (SDK not served): keeps what it is asked to send upstream; sends nothing.
package com.getui.gtc.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PushClient {

    private static final PushClient instance = new PushClient();

    public final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());

    public static PushClient getInstance(Context context) {
        return instance;
    }

    public void send(byte[] payload) {
        sent.add(payload);
    }
}
