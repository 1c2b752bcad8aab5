/*
 * Identifies the device maker and custom ROM. isRomType fills the static romName and romValue on
 * its first call by reading system properties through getSystemProperty; later calls only compare
 * against the cached romName. The isXiaomi, isHuawei and isVivo checks accept either a matching
 * Build.MANUFACTURER or a matching ROM name.
 */
package com.getui.gs.ias.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class RomUtil {

    public static String romName;
    public static String romValue;

    public static boolean isXiaomi() {
        return isManufacturer("Xiaomi") || isRomType("MIUI");
    }

    public static boolean isHuawei() {
        return isManufacturer("HUAWEI") || isRomType("EMUI");
    }

    public static boolean isVivo() {
        return isManufacturer("vivo") || isRomType("VIVO");
    }

    public static boolean isManufacturer(String type) {
        try {
            return Build.MANUFACTURER.equalsIgnoreCase(type);
        } catch (Throwable throwable) {
            Logger.logObject(throwable);
        }
        return false;
    }

    /**
     * True when at least one activity matches the intent with the default category; a null intent
     * gives false.
     */
    public static boolean isIntentResolvable(Intent intent, Context context) {
        if (intent == null) {
            return false;
        }
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfos.size() > 0;
    }

    /**
     * Properties are tried in a fixed order and the first non-empty one wins. If none is set, a
     * Build.DISPLAY containing FLYME in any case gives FLYME. Otherwise romValue becomes unknown
     * and romName the upper-cased manufacturer, so a maker named acme yields ACME.
     */
    public static boolean isRomType(String targetRom) {
        if (romName != null) {
            return romName.equals(targetRom);
        }
        if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romValue = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else {
            romValue = Build.DISPLAY;
            if (romValue.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            } else {
                romValue = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(targetRom);
    }

    public static String getSystemProperty(String propName) {

        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and returns its first output line. An I/O failure
            // returns null, and an unset property gives an empty or null line, both of which
            // TextUtils.isEmpty treats as empty.
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
