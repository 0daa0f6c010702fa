package com.zaltatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.zaltatia.baseframework.FrameworkActivity;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// The host's part in the tests: the launch through the manifest, waiting for the game's threads, the script's calls.
public final class AppHost {

    public interface Condition {
        boolean met() throws Exception;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static Intent launchIntent() {
        // Returns null if the manifest declares no launcher activity.
        return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
    }

    // the activity that the launch intent names, not yet created
    public static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        // The activity class is taken from the intent's component, so the intent must name one.
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity.asSubclass(Activity.class), intent);
    }

    public static FrameworkActivity launch(Intent intent) throws Exception {
        // A null intent means the plain launcher intent. setup runs create, start, resume and
        // visible, then the main looper's queued work runs. The cast assumes the launched activity
        // is a FrameworkActivity.
        FrameworkActivity activity = (FrameworkActivity) build(intent == null ? launchIntent() : intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // lets the AsyncTasks already queued (the tracker's requests) finish and hand back their results
    public static void drainAsyncTasks() throws Exception {
        // An empty task queued behind the others on the default serial executor. Its get returns
        // once the earlier tasks have run, and waits at most 30 seconds.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get(30, TimeUnit.SECONDS);
        // Their onPostExecute calls are posted to the main looper, so the looper must be idled for
        // them to run.
        idle();
    }

    public static void waitUntil(Condition condition) throws Exception {
        // Ten-second limit. Each round sleeps 20 ms of real time for background threads and also
        // advances the main looper by 20 ms for delayed posts.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // what the game's script was last handed through the JS bridge
    public static String lastScript() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        // Null when nothing has been logged under the bridge's tag.
        return items.isEmpty() ? null : items.get(items.size() - 1).msg;
    }
}
