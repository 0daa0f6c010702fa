// Stand-in for Firebase Crashlytics: no crash report is sent from here. It keeps the log lines,
// custom keys and user id that it would send with one, and logs each.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final List<String> logs = new ArrayList<String>();
    public final Map<String, Object> customKeys = new LinkedHashMap<String, Object>();
    public String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
        logs.add(message);
    }

    public void setCustomKey(String key, String value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, double value) {
        putKey(key, value);
    }

    public void setCustomKey(String key, int value) {
        putKey(key, value);
    }

    private void putKey(String key, Object value) {
        Log.i(TAG, "key " + key + " = " + value);
        // No limit here; Crashlytics keeps at most 64 custom keys.
        customKeys.put(key, value);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "userId " + identifier);
        userId = identifier;
    }
}
