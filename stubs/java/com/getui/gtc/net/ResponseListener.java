// Stand-in for the Getui GTC SDK's ResponseListener (SDK not served): receives a task's answer as a map, or null.
package com.getui.gtc.net;

import java.util.Map;

public interface ResponseListener {

    void onResponse(Map response);
}
