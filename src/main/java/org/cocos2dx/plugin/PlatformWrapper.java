/*
 * Shares launch facts between the Android side and the game: static fields hold the launch origin,
 * deep link, Facebook source and notification extra data, written by other wrappers and the
 * activity. Instance methods report the device model, OS version and free memory from the given
 * context.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zaltatia.tracker.GSNTracker;

public class PlatformWrapper {
    static final String TAG = "PlatformWrapper";

    /**
     * 0 for an ordinary launch; a launch carrying the fromNotification extra with value 1 sets it
     * to 1.
     */
    public static int typeCameFrom = 0;
    public static String deepLink = "";
    public static String sourceFB = "";
    public static String extraDataNotification = "";

    public Context mContext;

    public PlatformWrapper(Context context) {
        mContext = context;
    }

    public static void sendTrackingSourceFB(Activity activity) {
        Activity trackerActivity = null;
        try {
            // getActivity may throw before the tracker exists; that case is handled like a null
            // activity, so the tracker is created with the given activity before the source is
            // sent.
            trackerActivity = GSNTracker.getActivity();
        } catch (Exception e) {
            Log.i(TAG, "GSNTracker is not initialised yet");
        }
        if (trackerActivity == null) {
            GSNTracker.initTracker(activity);
        }
        Log.i(TAG, "sendTrackingSourceFB " + sourceFB);
        GSNTracker.installSourceFB(sourceFB);
    }

    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public long getAvailableRAM() {
        // The constructor's context must not be null, as every call here goes through it.
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // availMem is in bytes.
        return memoryInfo.availMem;
    }
}
