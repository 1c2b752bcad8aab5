/*
 * Collects device and app identifiers into public fields, stores several of them encrypted in
 * table i, and reads them back. loadConfig decrypts stored rows into the fields. initDeviceInfo
 * then fills only the fields still empty and saves each newly found value. It also starts an
 * asynchronous cid request, whose result DeviceIdCallback stores, and reconciles gicid against
 * shared preferences and a file kept through DeviceUtils. generateId and calcDeviceId derive a new
 * gicid when none is found, and saveEntry is the write call used by this class and by the
 * callback.
 */
package com.getui.gtc.d.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.getui.gtc.store.AppContext;
import com.getui.gtc.store.Constants;
import com.getui.gtc.task.TaskExecutor;
import com.getui.gtc.storage.prefs.SharedPrefsStore;
import com.getui.gtc.util.CipherUtils;
import com.getui.gtc.util.DeviceUtils;
import com.getui.gtc.util.HashUtils;
import com.getui.gtc.util.IdRequestTask;

import java.util.UUID;

/**
 * Table "i" holds one row per entry: column a is the type code (100 gicid, 101 mac, 102 cid, 103
 * imei, 104 android id) and column b is the value encrypted with Constants.cipherKey.
 */
public final class DeviceConfigDao extends DbTable {
    /*手机硬件信息*/
    public String    androidId;
    public int       appVersionCode;//应用版本号
    public String    cid;
    public String    deviceModel;    // 手机型号
    public String    gicid;//gtcid
    public String    imei;//手机imei
    public String    macAddress;//mac地址
    public String    packageName;//当前包名
    public String    sessionId;//生成的session串
    public String    subscriberId;//sim卡信息

    public DeviceConfigDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public final String getTableName() {
        return "i";
    }

    /**
     * Each lookup has its own try, so one failure does not stop the others. If getting the
     * TelephonyManager fails, tm stays null, and the imei and subscriber steps throw and are
     * skipped. Fields that are already set, for example by loadConfig, are kept and not saved
     * again.
     */
    public final void initDeviceInfo(Context context) {
        TelephonyManager tm = null;
        try {
            tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        } catch (Throwable e) {
            e.toString();
        }
        /*设备imei*/
        try {
            if (TextUtils.isEmpty(imei)) {
                imei = tm.getDeviceId();
                if (!TextUtils.isEmpty(imei)) {
                    saveEntry(103, CipherUtils.crypt(imei.getBytes(), Constants.cipherKey));
                }
            }
        } catch (Throwable e) {
            e.toString();
        }
        /*获取sim卡信息*/
        try {
            // subscriberId is read again on every call and is never written to the table; an empty
            // result becomes the empty string.
            subscriberId = tm.getSubscriberId();
            if (TextUtils.isEmpty(subscriberId)) {
                subscriberId = "";
            }
        } catch (Throwable e) {
            e.toString();
        }
        /*获取手机MAC*/
        try {
            // sessionId is refreshed on each call, but it shares this try with the MAC lookup, so
            // if getSessionId throws the MAC is not read either.
            sessionId = DeviceUtils.getSessionId();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = DeviceUtils.getMacAddress(context);
                if (!TextUtils.isEmpty(macAddress)) {
                    saveEntry(101, CipherUtils.crypt(macAddress.getBytes(), Constants.cipherKey));
                }
            }
        } catch (Throwable e) {
            e.toString();
        }
        /*获取设备型号*/
        deviceModel = Build.MODEL;
        try {
            // appVersionCode keeps its previous value if the package lookup fails.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (packageInfo != null) {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (Throwable e) {
            "gtcinfo read packageName error : ".concat(String.valueOf(e.toString()));
        }
        //获取当前包名
        packageName = context.getPackageName();
        /*获取andoroidid*/
        try {
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.System.getString(context.getContentResolver(), "android_id");
                if (!TextUtils.isEmpty(androidId)) {
                    saveEntry(104, CipherUtils.crypt(androidId.getBytes(), Constants.cipherKey));
                }
            }
        } catch (Throwable e) {
            e.toString();
        }
        /*执行异步请求cid*/
        if (TextUtils.isEmpty(cid)) {
            // The request is made only when no cid is loaded. DeviceIdCallback stores the result,
            // so cid may still be empty when this method returns.
            try {
                DeviceIdCallback listener = new DeviceIdCallback(this);//结果回调监听
                TaskExecutor.getInstance().execute(new IdRequestTask(context, listener));//执行异步获取cid
            } catch (Throwable e) {
                e.toString();
            }
        }
        try {
            if (TextUtils.isEmpty(gicid)) {
                // The value from Constants.gicid plays the dbGtcid role below and is reconciled
                // with the shared preferences value and the file copy.
                gicid = Constants.gicid;
                /*获取gicid*/
                String dbGtcid = gicid;
                SharedPrefsStore store = SharedPrefsStore.getInstance(Constants.appContext);
                String gtcidFromSp = store.getString("gicid");//从sp文件中获取gtcid数据
                String txtGtcid = DeviceUtils.readGicid();//读取本地保存的gtcid
                "db gtcid:".concat(String.valueOf(dbGtcid));

                // The preferences value is used only when dbGtcid is empty; it is moved into the
                // table and the preference is cleared. Example: dbGtcid empty, preferences "A",
                // file empty makes dbGtcid "A", and the branch for an empty file then writes "A"
                // to the file.
                if (!TextUtils.isEmpty(gtcidFromSp) && TextUtils.isEmpty(dbGtcid)) {
                    //使用sp中的gtcid
                    dbGtcid = gtcidFromSp;
                    //保存gtcid到数据库
                    saveGicid(dbGtcid);
                    //清空sp中的gicid-----
                    SharedPrefsStore.getInstance(Constants.appContext).putString("gicid", "");
                }
                // If both are empty, a new id is saved to the table and the file. If only dbGtcid
                // is empty, the file value goes into the table. If only the file is empty, dbGtcid
                // goes into the file. If both are set and equal ignoring case, the id is kept. If
                // they differ, the file value wins and is written to the table.
                if (TextUtils.isEmpty(dbGtcid) && TextUtils.isEmpty(txtGtcid)) {
                    //生成新的gtcid
                    gicid = generateId();
                    dbGtcid = gicid;
                    //保存gtcid到数据库
                    saveGicid(dbGtcid);
                    //同步保存gtcid
                    DeviceUtils.writeGicid(dbGtcid);
                } else if (TextUtils.isEmpty(dbGtcid) && !TextUtils.isEmpty(txtGtcid)) {//本地gtcid不为空
                    gicid = txtGtcid;
                    saveGicid(txtGtcid);
                } else if (!TextUtils.isEmpty(dbGtcid) && TextUtils.isEmpty(txtGtcid)) {
                    gicid = dbGtcid;
                    DeviceUtils.writeGicid(dbGtcid);
                } else if (dbGtcid.equalsIgnoreCase(txtGtcid)) {
                    gicid = txtGtcid;
                } else {
                    gicid = txtGtcid;
                    saveGicid(txtGtcid);
                }
            }
            //send broadcast
            AppContext appContext = AppContext.getInstance();
            // Sent whenever gicid is non-empty, including when it was already set before this
            // call. The action is the host package name, and only the host package receives it.
            String currentGicid = gicid;
            try {
                if (!TextUtils.isEmpty(currentGicid)) {
                    Intent intent = new Intent();
                    intent.setAction(appContext.context.getPackageName());
                    intent.setPackage(appContext.context.getPackageName());
                    intent.putExtra("gicid", currentGicid);
                    appContext.context.sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.toString();
            }
        } catch (Throwable e) {
            e.toString();
        }
    }

    /**
     * Sources are tried in order: an imei that DeviceUtils.isValidDeviceId accepts, then a MAC
     * other than the fixed string, then androidId. If all are unusable or a step throws, a random
     * UUID is hashed, which gives a different id on every call.
     */
    private String generateId() {
        /*生成gicid的顺序为:imei,macaddress,androidid... */
        try {
            if (!TextUtils.isEmpty(imei) && DeviceUtils.isValidDeviceId(imei)) {
                return calcDeviceId(imei);
            } else if (!TextUtils.isEmpty(macAddress) && !"02:00:00:00:00:00".equals(macAddress)) {
                return calcDeviceId(macAddress);
            } else if (!TextUtils.isEmpty(androidId)) {
                return calcDeviceId(androidId);
            }
        } catch (Throwable e) {
            e.toString();
        }
        return HashUtils.hash(UUID.randomUUID().toString());
    }

    /**
     * packageName is appended before hashing, so the same device value gives a different id in
     * each app. initDeviceInfo sets packageName before generating; if it were unset, the text null
     * would be appended.
     */
    private String calcDeviceId(String uniqueId) {
        return HashUtils.hash(uniqueId + packageName);
    }

    /**
     * Returns false only when insert reports -1.
     */
    public final boolean saveEntry(int type, byte[] value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("a", type);
        contentValues.put("b", value);
        return insert(contentValues) != -1;
    }

    /*保存gtcid到数据库*/
    private void saveGicid(String value) {
        // gicid is updated only if encryption and the insert call return without throwing; on a
        // throw it keeps its old value. The insert result is not checked.
        try {
            saveEntry(100, CipherUtils.crypt(value.getBytes(), Constants.cipherKey));
            gicid = value;
        } catch (Throwable e) {
            e.toString();
        }
    }

    /**
     * The same crypt call both encodes on save and decodes here with Constants.cipherKey.
     */
    public final void loadConfig() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // When several rows share a type, the row the cursor returns last sets the field. The
            // query orders only by a, so the order within one type is not fixed.
            cursor = db.rawQuery("select a, b from i order by a", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int type = cursor.getInt(0);
                    switch (type) {
                        case 100: {
                            byte[] uniqueIdByte = cursor.getBlob(1);
                            // Only the gicid case skips a null blob or an empty result, so a
                            // stored empty value never clears gicid; the other types take whatever
                            // decrypts.
                            if (uniqueIdByte != null) {
                                String uniqueId = new String(CipherUtils.crypt(uniqueIdByte, Constants.cipherKey));
                                if (!TextUtils.isEmpty(uniqueId)) {
                                    gicid = uniqueId;
                                }
                            }
                            break;
                        }
                        case 101: {
                            byte[] uniqueIdByte = cursor.getBlob(1);
                            macAddress = new String(CipherUtils.crypt(uniqueIdByte, Constants.cipherKey));
                            break;
                        }
                        case 102: {
                            byte[] uniqueIdByte = cursor.getBlob(1);
                            cid = new String(CipherUtils.crypt(uniqueIdByte, Constants.cipherKey));
                            break;
                        }
                        case 103: {
                            byte[] uniqueIdByte = cursor.getBlob(1);
                            this.imei = new String(CipherUtils.crypt(uniqueIdByte, Constants.cipherKey));
                            break;
                        }
                        case 104:
                            byte[] uniqueIdByte = cursor.getBlob(1);
                            androidId = new String(CipherUtils.crypt(uniqueIdByte, Constants.cipherKey));
                            break;
                    }
                }
            }
        } catch (Throwable e) {
            "TAG|config dao read error : ".concat(String.valueOf(e.toString()));
        } finally {
            // The cursor is closed even when decrypting a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
