// Stand-in for the Getui GTC SDK's DbHelper (SDK not served): the SQLite database behind DataManager and the DAOs:
// "i" device ids, "t" sessions, "k" task fields, "e" stored entities.
package com.getui.gtc.d.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.getui.gtc.entity.AppInfo;
import com.getui.gtc.entity.MessageEntity;

public final class DbHelper extends SQLiteOpenHelper {

    public SQLiteDatabase database;
    public final TaskStore taskStore = new TaskStore(this);
    public final SessionDao sessionDao = new SessionDao(this);
    public final EntityStore entityStore = new EntityStore(this);
    public final AppInfo appInfo;

    public DbHelper(Context context) {
        super(context, "gtc.db", null, 1);
        appInfo = new AppInfo(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE i (a INTEGER PRIMARY KEY, b BLOB)");
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY AUTOINCREMENT, s INTEGER, r INTEGER)");
        db.execSQL("CREATE TABLE k (id INTEGER, a INTEGER, b, PRIMARY KEY (id, a))");
        db.execSQL("CREATE TABLE e (id INTEGER, a INTEGER, b BLOB, PRIMARY KEY (id, a))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        database = db;
    }

    /** Drops the entity from memory and the store, then lets it report to its listener. */
    public void discardEntity(int id) {
        MessageEntity entity = entityStore.entities.get(id);
        entityStore.entities.remove(id);
        entityStore.remove(id);
        if (entity != null) {
            entity.discard(id);
        }
    }
}
