// Stand-in for the Getui GTC SDK's TaskStore (SDK not served): table "k" keeps one row per task field
// (id, a = field number, b = value): 1 current version, 2 expected version, 3 path, 9 timestamp,
// 10 content (encrypted), 20 of id 1 the sync time. The tasks are cached in memory.
package com.getui.gtc.d.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.getui.gtc.entity.TaskEntity;
import com.getui.gtc.store.StoreKeys;
import com.getui.gtc.util.CipherUtils;

public final class TaskStore extends DbTable {

    public long syncTime;
    public SparseArray<TaskEntity> tasks = new SparseArray<>();

    public TaskStore(SQLiteOpenHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    public String getTableName() {
        return "k";
    }

    public void saveTask(TaskEntity task) {
        tasks.put(task.id, task);
        updateField(task.id, 1, task.currentVersion);
        updateField(task.id, 2, task.expectedVersion);
        updateField(task.id, 3, task.path);
        updateField(task.id, 9, task.timestamp);
        if (task.content != null) {
            updateField(task.id, 10, CipherUtils.encrypt(task.content.getBytes(), StoreKeys.dataKey));
        }
    }

    public void updateField(int id, int field, long value) {
        ContentValues values = row(id, field);
        values.put("b", value);
        insert(values);
    }

    public void updateField(int id, int field, byte[] value) {
        ContentValues values = row(id, field);
        values.put("b", value);
        insert(values);
    }

    private void updateField(int id, int field, String value) {
        ContentValues values = row(id, field);
        values.put("b", value);
        insert(values);
    }

    private static ContentValues row(int id, int field) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("a", field);
        return values;
    }
}
