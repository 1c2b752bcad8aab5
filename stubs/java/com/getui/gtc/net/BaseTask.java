// Stand-in for the Getui GTC SDK's BaseTask (SDK not served): an upload task's address, body and answer callbacks.
package com.getui.gtc.net;

import java.util.List;
import java.util.Map;

public abstract class BaseTask {

    public String url;
    public boolean needAuth;
    public byte[] body;
    public ResponseListener listener;

    public abstract void onResponse(Map<String, List<String>> header, byte[] response);

    public void onFailure(int serverErrorCode) {
    }

    public void onFailure(Throwable e) {
    }
}
