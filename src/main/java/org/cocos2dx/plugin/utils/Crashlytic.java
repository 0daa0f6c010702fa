/*
 * Forwards log lines and custom keys to org.cocos2dx.plugin.Crashlytics through reflection, so
 * this class builds with no compile-time link to it. Each method, apart from setInt, first writes
 * to logcat, then looks up a static method with the same name and exact parameter types and
 * invokes it with a null receiver. Any failure, such as a missing class or method or an exception
 * inside the target, is printed and swallowed, so none of these calls throw to the caller.
 */
package org.cocos2dx.plugin.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class Crashlytic {
    final static String TAG = "Crashlytic";
    final static String CLASS_NAME = "org.cocos2dx.plugin.Crashlytics";

    public static void log(String mes) {
        Log.d(TAG, "log:" + mes);
        try {
            Class<?> crashlytics = Class.forName(CLASS_NAME);
            // getDeclaredMethod needs an exact signature, and invoke(null, …) works only on a
            // static method; otherwise the call fails and is caught.
            Method m = crashlytics.getDeclaredMethod("log", String.class);
            m.invoke(null, mes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setString(String key, String value) {
        Log.d(TAG, "setString:" + key + ", " + value);
        try {
            Class<?> crashlytics = Class.forName(CLASS_NAME);
            Method m = crashlytics.getDeclaredMethod("setString", String.class,
                    String.class);
            m.invoke(null, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBool(String key, Boolean value) {
        Log.d(TAG, "setBool:" + key + ", " + value);
        try {
            Class<?> crashlytics = Class.forName(CLASS_NAME);
            // The lookup uses boxed Boolean, so a target declaring a primitive boolean parameter
            // does not match and the call is skipped.
            Method m = crashlytics.getDeclaredMethod("setBool", String.class,
                    Boolean.class);
            m.invoke(null, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDouble(String key, Double value) {
        Log.d(TAG, "setDouble:" + key + ", " + value);
        try {
            Class<?> crashlytics = Class.forName(CLASS_NAME);
            Method m = crashlytics.getDeclaredMethod("setDouble", String.class,
                    Double.class);
            m.invoke(null, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other forwarders, this one writes nothing to logcat first.
     */
    public static void setInt(String key, Integer value) {
        try {
            Class<?> crashlytics = Class.forName(CLASS_NAME);
            Method m = crashlytics.getDeclaredMethod("setInt", String.class,
                    Integer.class);
            m.invoke(null, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "setUserIdentifier:" + identifier);
        try {
            Class<?> crashlytics = Class.forName(CLASS_NAME);
            Method m = crashlytics.getDeclaredMethod("setUserIdentifier",
                    String.class);
            m.invoke(null, identifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
