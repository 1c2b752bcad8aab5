// Stand-in for the Getui GTC SDK's entity store (SDK not served): table "e" keeps encrypted entities by task id
// and type; the entities and strings in use are cached in memory.
package com.getui.gtc.d.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.getui.gtc.entity.MessageEntity;

public final class EntityStore extends DbTable {

    public final SparseArray<MessageEntity> entities = new SparseArray<>();
    public final SparseArray<String> strings = new SparseArray<>();

    public EntityStore(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public String getTableName() {
        return "e";
    }

    public void save(int id, int type, byte[] value) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("a", type);
        values.put("b", value);
        insert(values);
    }

    public void remove(int id) {
        delete("id=?", new String[]{String.valueOf(id)});
    }
}
