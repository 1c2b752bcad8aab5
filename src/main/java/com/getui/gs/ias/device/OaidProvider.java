/*
 * Picks a way to read the OAID from the device's ROM family, checked in the order isXiaomi,
 * isHuawei, isVivo, and records the branch in romName. Two branches read synchronously and report
 * at once. The isHuawei branch hands the callback to OaidHelper and returns before any result
 * exists. Other ROMs get an empty string.
 */
package com.getui.gs.ias.device;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public class OaidProvider {

    public static String romName = "";

    public static void fetchOaid(Context context, OaidCallback callback) {
        try {
            String oaid;
            if (RomUtil.isXiaomi()) {
                romName = "xiaomi";
                oaid = getOaidByReflection(context);
            } else if (RomUtil.isHuawei()) {
                romName = "huawei";
                OaidHelper.getInstance().start(context, callback);
                return;
            } else if (RomUtil.isVivo()) {
                romName = "vivo";
                oaid = getVivoOaid(context);
            } else {
                Logger.logDebug("当前不支持的rom类型");
                callback.onOaidResult("");
                return;
            }
            callback.onOaidResult(oaid);
        } catch (Throwable throwable) {
            Logger.logObject(throwable);
        }
    }

    /**
     * Instantiates the ROM's own IdProviderImpl class by reflection; where that class is absent or
     * the call fails, the result is an empty string, and a null OAID also becomes empty.
     */
    public static String getOaidByReflection(Context context) {
        try {
            Class idProviderImplClass = Class.forName("com.android.id.impl.IdProviderImpl");
            Object idProviderImpl = idProviderImplClass.newInstance();

            Method getOAID = idProviderImplClass.getMethod("getOAID", Context.class);
            Object oaid = getOAID.invoke(idProviderImpl, context);
            return oaid == null ? "" : String.valueOf(oaid);
        } catch (Throwable throwable) {
            Logger.logObject(throwable);
        }
        return "";
    }

    public static String getVivoOaid(Context context) {
        try {
            Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    // With no row, moveToFirst fails and getString throws; the catch below then
                    // yields an empty string.
                    cursor.moveToFirst();
                    return cursor.getString(cursor.getColumnIndex("value"));
                } finally {
                    cursor.close();
                }
            }
        } catch (Throwable throwable) {
            Logger.logObject(throwable);
        }
        return "";
    }
}
