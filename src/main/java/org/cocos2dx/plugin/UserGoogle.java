/*
 * Passes a Google access token to the game script and keeps the last one received.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UserGoogle {
    static final String TAG = "UserGoogle";

    public String lastAccessToken = null;
    private Context mContext;

    public UserGoogle(Context context) {
        mContext = context;
    }

    public static void LogD(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * The context given to the constructor must be an Activity, or this cast throws.
     */
    public Activity getActivity() {
        return (Activity) mContext;
    }

    public void onGetToken(String token) {
        LogD("onGetToken: " + token);
        lastAccessToken = token;
        // A null token reaches the script as onGetToken('') while lastAccessToken stays null.
        Cocos2dxJavascriptJavaBridge.evalString(String.format("onGetToken('%s');", token == null ? "" : token));
    }
}
