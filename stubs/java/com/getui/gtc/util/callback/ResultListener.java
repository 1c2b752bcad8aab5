// Stand-in for the Getui GTC SDK's ResultListener (SDK not served): receives a cid request's answer.
package com.getui.gtc.util.callback;

public interface ResultListener {

    void onResult(ResponseEvent event);
}
