/*
 * Wraps a DbHelper in a lazily created singleton whose methods read its in-memory caches (tasks,
 * entities, strings, app info) and write changes to its tables. Most writers first update the
 * cached SparseArray entry and then persist one field with updateField, so the cache and the table
 * agree. cleanInvalid sweeps tasks whose versions are missing or differ, drops their entities and
 * strings, and either redispatches each task or deletes it. Task content and serialized entities
 * are encrypted with StoreKeys.dataKey before they are stored.
 */
package com.getui.gtc.store;

import android.content.ContentValues;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import com.getui.gtc.d.database.SessionDao;
import com.getui.gtc.d.database.DbHelper;
import com.getui.gtc.d.database.DbTable;
import com.getui.gtc.d.database.TaskStore;
import com.getui.gtc.entity.ConfigEntity;
import com.getui.gtc.entity.MessageEntity;
import com.getui.gtc.entity.TaskEntity;
import com.getui.gtc.util.CipherUtils;

public class DataManager {
    /**
     * Every instance method goes through this helper, so it must be set before use; methods
     * without a try block would throw if it is null.
     */
    public DbHelper dbHelper;
    public static DataManager instance;

    @SuppressWarnings("unused")
    public static void closeInstance() {
        // Double-checked close: the database is closed only if it is open, and instance is cleared
        // even when close throws, because the assignment is repeated after the catch.
        if (null != instance) {
            synchronized (DataManager.class) {
                if (null != instance) {
                    DataManager manager = instance;
                    try {
                        DbHelper helper = manager.dbHelper;
                        if (helper.database != null) {
                            helper.database.close();
                        }
                        instance = null;
                    } catch (Throwable e) {
                        e.toString();
                    }
                    instance = null;
                }
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public static DataManager getInstance() {
        // Double-checked lazy creation under the class lock, so concurrent first calls share one
        // instance.
        if (null == instance) {
            synchronized (DataManager.class) {
                if (null == instance) {
                    instance = new DataManager();
                }
            }
        }
        return instance;
    }

    public final void saveTask(TaskEntity task) {
        dbHelper.taskStore.saveTask(task);
    }

    public final ConfigEntity getSettings() {
        return dbHelper.sessionDao.loadLatestSession();
    }

    public final long getSyncTime() {
        // Reads only the cached value; the table is not consulted.
        return dbHelper.taskStore.syncTime;
    }

    public final void setSyncTime(long syncTime) {
        TaskStore taskStore = dbHelper.taskStore;
        // The table is written before the cache, so if updateField throws, the cached syncTime
        // keeps its old value.
        taskStore.updateField(1, 20, syncTime);
        taskStore.syncTime = syncTime;
    }

    public final SparseArray<TaskEntity> getTasks() {
        return dbHelper.taskStore.tasks;
    }

    public final MessageEntity getEntity(int id) {
        // Returns null when no entity is stored under this id.
        return dbHelper.entityStore.entities.get(id, null);
    }

    public final String getAppId() {
        return dbHelper.appInfo.appId;
    }

    public final String getAppKey() {
        return dbHelper.appInfo.appKey;
    }

    public final String getAppSecret() {
        return dbHelper.appInfo.appSecret;
    }

    public final void cleanInvalid(Context context) {
        try {
            SparseArray<TaskEntity> tasks = dbHelper.taskStore.tasks;
            SparseArray<MessageEntity> entities = dbHelper.entityStore.entities;
            SparseArray<String> strings = dbHelper.entityStore.strings;
            // size() is read again on each pass because deletions below shrink the map.
            for (int i = 0; i < tasks.size(); i++) {
                TaskEntity task = tasks.get(tasks.keyAt(i));
                int id = task.id;
                String currentVersion = task.currentVersion;
                String expectedVersion = task.expectedVersion;
                // Only tasks whose two versions are missing or differ are handled
                if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(expectedVersion) || !currentVersion.equals(expectedVersion)) {
                    if (entities != null) {
                        MessageEntity entity = entities.get(task.id);
                        if (entity != null) {
                            // The entity gets a ResultCallback bound to this manager and context
                            // before dbHelper discards it.
                            entity.setListener(new ResultCallback(this, context));
                            dbHelper.discardEntity(id);
                        }
                    }
                    // The cached string and its stored row are removed only when the cached value
                    // is non-empty.
                    if (!TextUtils.isEmpty(strings.get(id))) {
                        strings.remove(id);
                        dbHelper.entityStore.remove(id);
                    }
                    // Tasks that still have an expected version are dispatched again with their
                    // path cleared. Tasks without one are removed from both the in-memory map and
                    // the table, and the sweep steps back to the entry that moved into their place.
                    if (!TextUtils.isEmpty(expectedVersion)) {
                        task.path = "";
                        TaskDispatcher dispatcher = TaskDispatcher.getInstance();
                        Message message = Message.obtain();
                        message.obj = task;
                        message.what = 3;
                        dispatcher.dispatch(message);
                    } else {
                        TaskStore taskStore = dbHelper.taskStore;
                        if (taskStore.tasks != null) {
                            taskStore.tasks.remove(id);
                            // Example: with keys [4, 7, 9], removing 4 at i = 0 moves 7 to index
                            // 0; i-- followed by the loop's i++ visits index 0 again, so 7 is not
                            // skipped.
                            i--;
                        }
                        taskStore.delete("id=?", new String[]{String.valueOf(id)});
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure ends the whole sweep: tasks before it are already handled and the rest
            // are left untouched.
            e.toString();
        }
    }

    public final void clearAll() {
        dbHelper.sessionDao.deleteAll();
    }

    public final void removeEntry(int taskId) {
        dbHelper.entityStore.remove(taskId);
    }

    /**
     * Only the table gets the new row; the cached tasks map is not updated, so getTasks will not
     * show it.
     */
    public final void insertRecord(int taskId, String payload) {
        DbTable table = dbHelper.taskStore;
        ContentValues values = new ContentValues();
        values.put("id", taskId);
        values.put("a", 7);
        values.put("b", payload);
        table.insert(values);
    }

    public final void saveEntity(int taskId, MessageEntity entity) {
        // The entity is serialized with toString, and its bytes are encrypted with dataKey before
        // they are saved under the 1001 code.
        dbHelper.entityStore.save(taskId, 1001, CipherUtils.encrypt(entity.toString().getBytes(), StoreKeys.dataKey));
    }

    public final String getStringById(int id) {
        try {
            // An absent id yields an empty string, and null comes back only when the lookup
            // throws, so callers can tell the two cases apart.
            return dbHelper.entityStore.strings.get(id, "");
        } catch (Throwable e) {
            e.toString();
            return null;
        }
    }

    public final void updateTimestamp(int id, long timestamp) {
        try {
            TaskStore taskStore = dbHelper.taskStore;
            if (taskStore.tasks != null) {
                TaskEntity task = taskStore.tasks.get(id);
                if (task != null) {
                    task.timestamp = timestamp;
                    taskStore.tasks.put(id, task);
                }
            }
            // The table field is written even when the task is not in the cache.
            taskStore.updateField(id, 9, timestamp);
        } catch (Throwable e) {
            e.toString();
        }
    }

    public final void updateRevision(long revision) {
        SessionDao sessionDao = dbHelper.sessionDao;
        try {
            // Only the row matching the current config's id is updated. If loadLatestSession fails, the
            // revision is silently not written.
            int rowId = sessionDao.loadLatestSession().id;
            ContentValues values = new ContentValues();
            values.put("r", revision);
            sessionDao.update(values, "_id=?", new String[]{String.valueOf(rowId)});
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * The cache keeps plaintext content while the table gets the encrypted form; a null content
     * throws at getBytes after the cache has already changed.
     */
    public final void updateContent(int id, String content) {
        TaskStore taskStore = dbHelper.taskStore;
        SparseArray<TaskEntity> tasks = taskStore.tasks;
        if (tasks != null) {
            TaskEntity task = tasks.get(id);
            if (task != null) {
                task.content = content;
                taskStore.tasks.put(id, task);
            }
        }
        taskStore.updateField(id, 10, CipherUtils.encrypt(content.getBytes(), StoreKeys.dataKey));
    }

    public final String getPushToken() {
        return dbHelper.appInfo.pushToken;
    }

    public final String getDeviceToken() {
        return dbHelper.appInfo.deviceToken;
    }
}
