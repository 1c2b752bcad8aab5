/*
 * Keeps session timing rows in table t, each with an _id, a start time s and a report time r, and
 * maps them to ConfigEntity objects. insertSession adds rows, and loadAllSessions and
 * loadLatestSession read them back. deleteBeforeLatest uses loadLatestSession to keep only the
 * newest row, and deleteAll clears the table. The data methods catch failures and return false,
 * null or a partial list; the delete methods return true regardless.
 */
package com.getui.gtc.d.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gtc.entity.ConfigEntity;

import java.util.ArrayList;
import java.util.List;

public final class SessionDao extends DbTable {

    public SessionDao(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public final String getTableName() {
        return "t";
    }

    public final boolean insertSession(ConfigEntity sessionInfo) {
        try {
            ContentValues cv = new ContentValues();
            // A negative time is left out of the row rather than stored. A failed insert returns
            // -1, which gives false; only a positive row id counts as success.
            if (sessionInfo.startTime >= 0L) {
                cv.put("s", sessionInfo.startTime);
            }
            if (sessionInfo.reportTime >= 0L) {
                cv.put("r", sessionInfo.reportTime);
            }
            long rowId = dbHelper.getWritableDatabase().insert("t", null, cv);
            return rowId > 0;
        } catch (Exception e) {
            e.toString();
        }
        return false;

    }

    public final List<ConfigEntity> loadAllSessions() {
        List<ConfigEntity> sessionList = null;
        Cursor cursor = null;
        try {
            sessionList = new ArrayList<>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Columns are read by position, which assumes the table's column order is _id, s, r.
            // An empty table gives an empty list.
            cursor = db.rawQuery("select *from t", new String[0]);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ConfigEntity info = new ConfigEntity();
                    int id = cursor.getInt(0);
                    long startTime = cursor.getLong(1);
                    long reportTime = cursor.getLong(2);
                    if (id != -1) {
                        info.id = id;
                    }
                    if (startTime >= 0L) {
                        info.startTime = startTime;
                    }
                    if (reportTime >= 0L) {
                        info.reportTime = reportTime;
                    }
                    sessionList.add(info);
                }
            }
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    closeError.toString();
                }
            }
        }
        return sessionList;
    }

    public final boolean deleteBeforeLatest() {
        try {
            // Example: if the newest _id is 7, ids 1 to 6 are deleted. On an empty table
            // loadLatestSession returns null and reading id throws, so nothing is deleted and true
            // is still returned.
            int latestId = loadLatestSession().id;
            delete("_id<".concat(String.valueOf(latestId)), new String[0]);
        } catch (Exception e) {
            e.toString();
        }
        return true;
    }

    public final boolean deleteAll() {
        try {
            delete(null, null);
        } catch (Exception e) {
            e.toString();
        }
        return true;
    }

    public final ConfigEntity loadLatestSession() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // The subquery picks the largest _id, so at most one row comes back. An empty table or
            // an error gives null.
            String sql = "SELECT *FROM t WHERE (_id IN(SELECT MAX(_id)FROM t))";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                ConfigEntity sessionEntity = new ConfigEntity();
                sessionEntity.id = cursor.getInt(0);
                sessionEntity.startTime = cursor.getLong(1);
                sessionEntity.reportTime = cursor.getLong(2);
                return sessionEntity;
            }
            return null;
        } catch (Exception e) {
            e.toString();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    closeError.toString();
                }
            }
        }
        return null;
    }
}
