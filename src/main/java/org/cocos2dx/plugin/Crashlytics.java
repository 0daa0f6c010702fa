/*
 * Static pass-through to Firebase Crashlytics: each call fetches the shared instance and forwards
 * a log line, a typed custom key or the user id, so nothing here needs setting up first.
 */
package org.cocos2dx.plugin;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class Crashlytics {

    public static void log(String mes) {
        FirebaseCrashlytics.getInstance().log(mes);
    }

    public static void setString(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setBool(String key, Boolean value) {
        // Boxed arguments are unboxed, so a null Boolean, Double or Integer throws
        // NullPointerException.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value.booleanValue());
    }

    public static void setDouble(String key, Double value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value.doubleValue());
    }

    public static void setInt(String key, Integer value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value.intValue());
    }

    public static void setUserIdentifier(String identifier) {
        FirebaseCrashlytics.getInstance().setUserId(identifier);
    }
}
