/*
 * Static hub between the game activity and its plugins: the activity registers itself and its GL
 * view, plugins add PluginListener objects, and the activity's lifecycle and result calls fan out
 * to each listener in the order it was added.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import java.util.LinkedHashSet;
import java.util.Set;

public class PluginWrapper {
    protected static Activity sContext = null;
    protected static GLSurfaceView sGLSurfaceView = null;
    /**
     * A LinkedHashSet keeps registration order and ignores a listener added twice, so that
     * listener is called once for each event.
     */
    private static final Set<PluginListener> sListeners = new LinkedHashSet<PluginListener>();

    public static void init(Activity context) {
        sContext = context;
    }

    public static void setGLSurfaceView(GLSurfaceView value) {
        sGLSurfaceView = value;
    }

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    public static void onResume() {
        for (PluginListener listener : sListeners) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (PluginListener listener : sListeners) {
            listener.onPause();
        }
    }

    /**
     * Every listener gets the result; the boolean each returns is ignored, so one listener
     * handling a request does not stop the others.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginListener listener : sListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PluginListener listener : sListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
