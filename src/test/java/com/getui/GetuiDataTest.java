/*
 * Robolectric tests of the push SDK's storage layer: the DataManager singleton, its session DAO,
 * the device-id DAO and the upload task. setUp initialises GsManager with the test application,
 * then reads the DataManager singleton and the session DAO from its database helper. Tables are
 * checked with raw SQL through that helper. The helpers at the end build sessions and tasks and
 * fake a device.
 */
package com.getui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.getui.gs.sdk.GsManager;
import com.getui.gtc.c.http.ResponseCallback;
import com.getui.gtc.c.http.UploadBiTask;
import com.getui.gtc.d.database.DeviceConfigDao;
import com.getui.gtc.d.database.SessionDao;
import com.getui.gtc.entity.ConfigEntity;
import com.getui.gtc.entity.TaskEntity;
import com.getui.gtc.store.DataManager;
import com.getui.gtc.util.HashUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GetuiDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DataManager manager;
    private SessionDao sessions;

    @Before
    public void setUp() {
        GsManager.getInstance().init(app);
        manager = DataManager.getInstance();
        sessions = manager.dbHelper.sessionDao;
    }

    @Test
    public void dataManagerKeepsTasksSyncTimeAndSettingsInItsTables() {
        // Tasks 4 and 5 get an expected version unlike their current one, and task 6 gets matching
        // versions. cleanInvalid keeps only task 6, both in memory and in table k.
        manager.saveTask(task(4, "1", ""));
        manager.saveTask(task(5, "1", ""));
        manager.saveTask(task(6, "2", "2"));
        manager.setSyncTime(42L);
        assertEquals(42L, manager.getSyncTime());
        manager.cleanInvalid(app);
        assertNull(manager.getTasks().get(4));
        assertNull(manager.getTasks().get(5));
        assertNotNull(manager.getTasks().get(6));
        assertEquals(0, rows("select * from k where id=5"));
        assertEquals(5, rows("select * from k where id=6"));

        // getSettings is expected to carry the start time of the inserted session and, as its
        // report time, the value just passed to updateRevision.
        session(100L, 0L);
        manager.updateRevision(7L);
        ConfigEntity settings = manager.getSettings();
        assertEquals(100L, settings.startTime);
        assertEquals(7L, settings.reportTime);
    }

    @Test
    public void deviceIdsAreSavedEncryptedAndReadBack() {
        giveDevice("867530912345678", "a1b2c3");
        DeviceConfigDao dao = new DeviceConfigDao(manager.dbHelper);
        dao.initDeviceInfo(app);
        assertEquals(HashUtils.hash("867530912345678" + app.getPackageName()), dao.gicid);
        // the id goes to this app alone
        Intent sent = shadowOf(app).getBroadcastIntents().stream().filter(i -> i.hasExtra("gicid")).findFirst().get();
        assertEquals(dao.gicid, sent.getStringExtra("gicid"));
        assertEquals(app.getPackageName(), sent.getPackage());

        // The stored bytes must differ from the plain IMEI. Even so, a fresh DAO's loadConfig
        // recovers the IMEI, the android id and the gicid, so the stored form can be read back.
        try (Cursor c = manager.dbHelper.getReadableDatabase().rawQuery("select b from i where a=103", null)) {
            assertTrue(c.moveToFirst());
            assertNotEquals("867530912345678", new String(c.getBlob(0)));
        }
        DeviceConfigDao again = new DeviceConfigDao(manager.dbHelper);
        again.loadConfig();
        assertEquals(dao.gicid, again.gicid);
        assertEquals("867530912345678", again.imei);
        assertEquals("a1b2c3", again.androidId);
    }

    @Test
    public void anInvalidImeiFallsBackToTheAndroidId() {
        // With an IMEI made only of zeros, the id is hashed from the android id instead, still
        // followed by the package name.
        giveDevice("000000000000000", "a1b2c3");
        DeviceConfigDao dao = new DeviceConfigDao(manager.dbHelper);
        dao.initDeviceInfo(app);
        assertEquals(HashUtils.hash("a1b2c3" + app.getPackageName()), dao.gicid);
    }

    @Test
    public void sessionQueriesKeepTheLatestAndClear() {
        // On an empty table there is no latest session, and deleteBeforeLatest still reports
        // success.
        assertNull(sessions.loadLatestSession());
        assertTrue(sessions.deleteBeforeLatest());
        session(100L, -1L);
        session(200L, 250L);
        session(300L, 350L);
        assertEquals(3, sessions.loadAllSessions().size());
        assertEquals(0L, sessions.loadAllSessions().get(0).reportTime);
        // The session inserted last, with start time 300, counts as the latest, and
        // deleteBeforeLatest keeps it alone; hence the report time of 350.
        assertEquals(300L, sessions.loadLatestSession().startTime);
        sessions.deleteBeforeLatest();
        assertEquals(1, sessions.loadAllSessions().size());
        assertEquals(350L, sessions.loadAllSessions().get(0).reportTime);
        sessions.deleteAll();
        assertTrue(sessions.loadAllSessions().isEmpty());
    }

    @Test
    public void biUploadCarriesTheDataAndAnOkAnswerClearsTheSessions() throws Exception {
        session(100L, 200L);
        // The request body is ready right after construction: JSON with the upload action, the
        // type and non-empty data.
        UploadBiTask upload = new UploadBiTask("abc".getBytes());
        JSONObject body = new JSONObject(new String(upload.body));
        assertEquals("upload_BI", body.getString("action"));
        assertEquals("93", body.getString("BIType"));
        assertFalse(body.getString("BIData").isEmpty());

        // A reply that is not the ok JSON leaves the sessions alone; only the ok reply deletes
        // them.
        upload.onResponse(null, "error".getBytes());
        assertEquals(1, sessions.loadAllSessions().size());
        upload.onResponse(null, "{\"result\":\"ok\"}".getBytes());
        assertTrue(sessions.loadAllSessions().isEmpty());

        List<Map> got = new ArrayList<>();
        // ResponseCallback hands each reply to the consumer as a map with the UTF-8 decoded text
        // under data, and a failure as null. The multi-byte character checks the decoding.
        ResponseCallback callback = new ResponseCallback(got::add);
        callback.onResponse(null, "答".getBytes("utf-8"));
        callback.onFailure(500);
        assertEquals("答", got.get(0).get("data"));
        assertNull(got.get(1));
    }

    private void giveDevice(String imei, String androidId) {
        // The phone-state grant lets the IMEI set on the shadow TelephonyManager be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        Settings.System.putString(app.getContentResolver(), "android_id", androidId);
    }

    private void session(long start, long report) {
        ConfigEntity entity = new ConfigEntity();
        entity.startTime = start;
        entity.reportTime = report;
        // Each insert must report success, so a failed insert stops the test here rather than at a
        // later count.
        assertTrue(sessions.insertSession(entity));
    }

    private int rows(String sql) {
        // Try-with-resources closes the cursor once it has been counted.
        try (Cursor c = manager.dbHelper.getReadableDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }

    private static TaskEntity task(int id, String current, String expected) {
        TaskEntity task = new TaskEntity();
        task.id = id;
        task.currentVersion = current;
        task.expectedVersion = expected;
        task.content = "c" + id;
        return task;
    }
}
