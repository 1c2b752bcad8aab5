/*
 * Base for single-table writes: a subclass supplies the table name, and each write opens the
 * writable database through the shared helper.
 */
package com.getui.gtc.d.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DbTable {
    public SQLiteOpenHelper dbHelper;

    public DbTable(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public abstract String getTableName();

    /**
     * Returns the number of rows changed; a null where applies the change to every row.
     */
    public final int update(ContentValues value, String where, String[] args) {
        return dbHelper.getWritableDatabase().update(getTableName(), value, where, args);
    }

    public final int delete(String where, String[] args) {
        return dbHelper.getWritableDatabase().delete(getTableName(), where, args);
    }

    // replace() inserts the row or overwrites an existing one with the same key
    public final long insert(ContentValues value) {
        // Returns the new row ID, or -1 if the write failed.
        return dbHelper.getWritableDatabase().replace(getTableName(), null, value);
    }
}
