/*
 * Answers connectivity questions using Android's ConnectivityManager and TelephonyManager.
 * getNetworkType combines the other methods. It checks ACCESS_NETWORK_STATE through hasPermission
 * and prefers Wi-Fi. It then requires isNetworkAvailable before mapping the cellular subtype to a
 * generation label, falling back to "NULL".
 */
package com.getui.gs.ias.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class NetworkUtil {

    /**
     * True only when the active network is of type Wi-Fi; no active network or any caught error
     * gives false.
     */
    public static boolean isWifi(Context context) {
        boolean r = false;
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (null != info && info.getType() == ConnectivityManager.TYPE_WIFI) {
                r = true;
            }
            return r;
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }
        return r;
    }

    /**
     * Calls ContextCompat.checkSelfPermission by reflection, trying the AndroidX class first and
     * then the support-library one, so it runs whether either, both or neither is on the
     * classpath. If neither class loads or the call fails, the permission is assumed granted and
     * true is returned.
     */
    public static boolean hasPermission(Context context, String permission) {
        Class<?> compatClass = null;
        try {
            compatClass = Class.forName("androidx.core.content.ContextCompat");
        } catch (Exception e) {
        }
        if (compatClass == null) {
            try {
                compatClass = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception ee) {
            }
        }
        if (compatClass == null) {
            return true;
        }
        int result = 0;
        try {
            Method method = compatClass.getMethod("checkSelfPermission", Context.class, String.class);
            result = (int) method.invoke(null, context, permission);
        } catch (Exception e) {
            return true;
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports whether the active network is available; a null context or no active network gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            if (null != context) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (null != info) {
                    return info.isAvailable();
                }
            }
        } catch (Throwable throwable) {
            Logger.logThrowable(throwable);
        }
        return false;
    }

    public static String getNetworkType(Context context) {
        String NETWORKTYPE_NULL = "NULL";
        try {
            if (!hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                return NETWORKTYPE_NULL;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectivityManager) {
                // Wi-Fi wins when it is connected or connecting, even if another network is the
                // active one; only otherwise is the cellular type examined.
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (null != networkInfo && networkInfo.isConnectedOrConnecting()) {
                    return "WIFI";
                }
            }
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (null == manager) {
                return NETWORKTYPE_NULL;
            }
            // A cellular subtype is reported only while some network is available, so with no
            // active network the result is "NULL".
            if (!isNetworkAvailable(context)) {
                return NETWORKTYPE_NULL;
            }
            int subType = manager.getNetworkType();
            // Maps the radio technology to a generation label, e.g. NETWORK_TYPE_HSPA gives "3G"
            // and NETWORK_TYPE_LTE gives "4G"; any subtype not listed, including
            // NETWORK_TYPE_UNKNOWN, falls through to "NULL".
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                default:
            }
        } catch (Exception e) {
        }
        return NETWORKTYPE_NULL;
    }
}
