// Stand-in for the SensorsData analytics SDK's SensorsDataAPI (SDK not served; analytics): it records each call
// in `calls` and sends nothing anywhere.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SensorsDataAPI {

    public enum AutoTrackEventType { APP_START, APP_END, APP_CLICK, APP_VIEW_SCREEN }

    private static final SensorsDataAPI instance = new SensorsDataAPI();

    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public SAConfigOptions options;
    public String loginId;

    /**
     * Only the options are kept and the context goes unused, whereas the SensorsData SDK uses them
     * to set up its local event store and uploads to the server address; enableLog likewise prints
     * nothing here.
     */
    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        instance.options = options;
        instance.record("start");
    }

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    public static SensorsDataAPI sharedInstance(Context context) {
        return instance;
    }

    public void record(String call) {
        calls.add(call);
    }

    public void setFlushInterval(int flushInterval) {
        record("setFlushInterval " + flushInterval);
    }

    public void setFlushBulkSize(int flushBulkSize) {
        record("setFlushBulkSize " + flushBulkSize);
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        record("enableAutoTrack " + eventTypes);
    }

    public void ignoreAutoTrackActivity(Class<?> activity) {
        record("ignoreAutoTrackActivity " + activity.getName());
    }

    public void trackFragmentAppViewScreen() {
        record("trackFragmentAppViewScreen");
    }

    public void enableAutoTrackFragments(List<Class<?>> fragments) {
        record("enableAutoTrackFragments " + fragments.size());
    }

    public void trackAppCrash() {
        record("trackAppCrash");
    }

    public void enableLog(boolean enable) {
        record("enableLog " + enable);
    }

    public void login(String loginId) {
        this.loginId = loginId;
        record("login " + loginId);
    }

    public void logout() {
        loginId = null;
        record("logout");
    }

    public void trackViewScreen(String url, JSONObject properties) {
        record("trackViewScreen " + url + " " + properties);
    }
}
