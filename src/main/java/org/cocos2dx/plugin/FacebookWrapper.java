/*
 * Keeps the Facebook SDK state for the game activity: onCreate initialises the SDK and creates the
 * callback manager, onResume reports an app activation, and onActivityResult forwards results to
 * that manager.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public class FacebookWrapper {
    static final String TAG = "FacebookWrapper";

    /**
     * Set elsewhere to the target of a deferred app link; stays empty until one arrives.
     */
    public static String deepLink = "";
    private static CallbackManager callbackManager;

    public static void onCreate(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        Log.i(TAG, "Facebook SDK initialised");
    }

    public static void onResume(Activity activity) {
        AppEventsLogger.activateApp(activity.getApplication());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before onCreate are dropped, because the manager is still null then.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
