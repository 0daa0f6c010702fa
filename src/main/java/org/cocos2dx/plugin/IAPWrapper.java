/*
 * Reports an in-app payment result to the game script by evaluating an onPayResult call through
 * the JS bridge.
 */
package org.cocos2dx.plugin;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IAPWrapper {
    static final String TAG = "IAPWrapper";

    public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
        Log.d(TAG, "onPayResult " + obj.getClass().getSimpleName() + ": " + ret + ", " + msg);
        // the text goes inside a single-quoted JS string literal
        String text = msg == null ? null : msg.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Example: ret 0 with msg it's gives onPayResult(0,'it\'s'); a null msg is formatted as
        // the text null.
        Cocos2dxJavascriptJavaBridge.evalString(String.format("onPayResult(%d,'%s');", ret, text));
    }
}
