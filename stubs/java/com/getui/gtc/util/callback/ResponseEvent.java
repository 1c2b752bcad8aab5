// Stand-in for the Getui GTC SDK's ResponseEvent (SDK not served): the answer to a cid request.
package com.getui.gtc.util.callback;

public final class ResponseEvent {

    public final String cid;

    public ResponseEvent(String cid) {
        this.cid = cid;
    }
}
