// Stand-in for the Getui GTC SDK's SharedPrefsStore (SDK not served): string values in the app's shared preferences.
package com.getui.gtc.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsStore {

    private final SharedPreferences prefs;

    private SharedPrefsStore(Context context) {
        prefs = context.getSharedPreferences("gtc", Context.MODE_PRIVATE);
    }

    public static SharedPrefsStore getInstance(Context context) {
        return new SharedPrefsStore(context);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
