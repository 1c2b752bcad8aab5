// Stand-in for the Getui GTC SDK's app info (SDK not served): app id, key and secret from the manifest's
// GETUI_APPID / GETUI_APPKEY / GETUI_APPSECRET meta-data when present; the tokens the push side sets.
package com.getui.gtc.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppInfo {

    public String appId;
    public String appKey;
    public String appSecret;
    public String pushToken;
    public String deviceToken;

    public AppInfo(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                appId = meta.getString("GETUI_APPID");
                appKey = meta.getString("GETUI_APPKEY");
                appSecret = meta.getString("GETUI_APPSECRET");
            }
        } catch (Exception e) {
            e.toString();
        }
    }
}
