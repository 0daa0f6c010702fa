package org.cocos2dx.plugin;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IAPWrapper {
    static final String TAG = "IAPWrapper";

    public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
        Log.d(TAG, "onPayResult " + obj.getClass().getSimpleName() + ": " + ret + ", " + msg);
        Cocos2dxJavascriptJavaBridge.evalString(String.format("onPayResult(%d,'%s');", ret, msg));
    }
}
