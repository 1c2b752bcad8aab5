// Stand-in for the Getui GTC SDK's DeviceUtils (SDK not served): session ids, the Wi-Fi MAC, the imei check and
// the file copy of the gicid (in the app's files folder, beside the database copy).
package com.getui.gtc.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.getui.gtc.store.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public final class DeviceUtils {

    public static String getSessionId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    /** An imei/meid: 14 to 16 hex digits, not all the same digit. */
    public static boolean isValidDeviceId(String id) {
        return id != null && id.matches("[0-9a-fA-F]{14,16}") && !id.matches("(.)\\1*");
    }

    public static String readGicid() {
        File file = gicidFile();
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[(int) file.length()];
            int n = in.read(buf);
            return n <= 0 ? null : new String(buf, 0, n, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeGicid(String gicid) {
        try (FileOutputStream out = new FileOutputStream(gicidFile())) {
            out.write(gicid.getBytes("UTF-8"));
        } catch (Exception e) {
            e.toString();
        }
    }

    private static File gicidFile() {
        return new File(Constants.appContext.getFilesDir(), "gicid");
    }
}
