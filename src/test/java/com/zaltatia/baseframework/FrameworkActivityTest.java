/*
 * Robolectric tests of the game activity's launch path. Each test launches the activity through
 * the manifest's launch intent via AppHost and checks the view it shows. They also check the
 * static fields of PlatformWrapper and FacebookWrapper, filled from the intent, saved preferences
 * and deferred app links, along with the fan-out to PluginWrapper listeners, the Play Services
 * check and the signing hash. Those fields are static and outlive a test, so reset clears them
 * first, and drain lets background tasks finish before the next test starts.
 */
package com.zaltatia.baseframework;

import static com.zaltatia.AppHost.context;
import static com.zaltatia.AppHost.idle;
import static com.zaltatia.AppHost.launch;
import static com.zaltatia.AppHost.launchIntent;
import static com.zaltatia.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.WindowManager;
import android.view.ViewGroup;

import com.facebook.applinks.AppLinkData;
import com.zaltatia.AppHost;
import com.zaltatia.tracker.GSNTracker;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PlatformWrapper;
import org.cocos2dx.plugin.PluginListener;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrameworkActivityTest {

    @Before
    public void reset() {
        PlatformWrapper.deepLink = "";
        PlatformWrapper.sourceFB = "";
        FacebookWrapper.deepLink = "";
        AppLinkData.setDeferredTargetUri(null);
        // Clears the tracker singleton through reflection, so each test's launch starts without
        // one.
        ReflectionHelpers.setStaticField(GSNTracker.class, "_inst", null);
    }

    @After
    public void drain() throws Exception {
        // Lets queued AsyncTasks, such as tracker requests, finish so none of them run into the
        // next test.
        AppHost.drainAsyncTasks();
    }

    @Test
    public void launchIntentOpensTheGameView() throws Exception {
        FrameworkActivity activity = launch(null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        // Masking with the flag checks that keep-screen-on is set, whatever other window flags are
        // present.
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertSame(activity, FrameworkActivity.getMainActivity());
        assertEquals(0, PlatformWrapper.typeCameFrom);

        // A second launch with fromNotification set to 1 must switch the origin to 1.
        launch(launchIntent().putExtra("fromNotification", 1));
        assertEquals(1, PlatformWrapper.typeCameFrom);
    }

    @Test
    public void intentDataAndDynamicLinkBecomeTheDeepLink() throws Exception {
        ActivityController<? extends Activity> game = AppHost.build(launchIntent().setData(Uri.parse("ludo://room/42")));
        game.create();
        // create alone already copies the intent data into deepLink.
        assertEquals("ludo://room/42", PlatformWrapper.deepLink);
        // Cleared so the next assert shows that resume sets the link again, not only create.
        PlatformWrapper.deepLink = "";
        game.start().resume();
        assertEquals("ludo://room/42", PlatformWrapper.deepLink);

        String target = "https://ludo.example/invite?code=7";
        // The dynamic link carries the target percent-encoded in its link parameter; deepLink must
        // end up as the decoded target.
        launch(launchIntent().setData(Uri.parse("https://x.page.link/?link=" + Uri.encode(target))));
        assertEquals(target, PlatformWrapper.deepLink);
    }

    @Test
    public void facebookSourceComesFromThePrefsOrADeferredAppLink() throws Exception {
        final SharedPreferences prefs = context().getSharedPreferences("fb_tracking", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is in place before the launch reads it.
        prefs.edit().putString("sourceFB", "fbsaved").commit();
        launch(null);
        // A saved source is taken as it is, with no prefix added.
        assertEquals("fbsaved", PlatformWrapper.sourceFB);

        prefs.edit().clear().commit();
        AppLinkData.setDeferredTargetUri(Uri.parse("https://ludo.example/app?source=abc"));
        launch(null);
        // The deferred link is fetched in the background, so the test polls until the activity
        // saves fb followed by the source parameter, here abc.
        waitUntil(new AppHost.Condition() {
            public boolean met() {
                return "fbabc".equals(prefs.getString("sourceFB", ""));
            }
        });
        assertEquals("fbabc", PlatformWrapper.sourceFB);
        assertEquals("https://ludo.example/app?source=abc", FacebookWrapper.deepLink);

        prefs.edit().clear().commit();
        AppLinkData.setDeferredTargetUri(Uri.parse("https://ludo.example/app"));
        // A deferred link without a source parameter still sets deepLink but must save no source,
        // so the test waits on deepLink instead of a preference.
        launch(null);
        waitUntil(new AppHost.Condition() {
            public boolean met() {
                return "https://ludo.example/app".equals(FacebookWrapper.deepLink);
            }
        });
        assertFalse(prefs.contains("sourceFB"));
    }

    @Test
    public void notificationResumeHandsOnItsExtraData() throws Exception {
        launch(launchIntent().setAction("resume.notification").putExtra("extraDataNotification", "gift=5"));
        // The extra is taken with the resume.notification action; the plain launch that follows
        // sets it back to empty.
        assertEquals("gift=5", PlatformWrapper.extraDataNotification);
        launch(null);
        assertEquals("", PlatformWrapper.extraDataNotification);
    }

    @Test
    public void pluginListenersFollowTheActivity() throws Exception {
        ActivityController<? extends Activity> game = AppHost.build(launchIntent()).setup();
        final List<String> calls = new ArrayList<String>();
        // The listener is registered after setup, so only calls from here on are recorded.
        PluginWrapper.addListener(new PluginListener() {
            public void onResume() {
                calls.add("resume");
            }

            public void onPause() {
                calls.add("pause");
            }

            public void onDestroy() {
            }

            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                calls.add("result " + requestCode);
                return false;
            }

            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                calls.add("permissions " + requestCode);
            }
        });
        game.pause().resume();
        FrameworkActivity activity = (FrameworkActivity) game.get();
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(6, new String[] {"android.permission.CAMERA"}, new int[] {0});
        // The order shows each event reached the listener as it happened: pause, resume, then the
        // two results with their request codes.
        assertEquals(Arrays.asList("pause", "resume", "result 5", "permissions 6"), calls);
    }

    @Test
    public void checkPlayServicesNeedsThePlayServicesPackage() throws Exception {
        FrameworkActivity activity = launch(null);
        // Without the Play Services package the check fails, and a dialog shows once the main
        // looper has run.
        assertFalse(activity.checkPlayServices());
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package under that name is enough for the check to pass.
        shadowOf(activity.getPackageManager()).installPackage(gms);
        assertTrue(activity.checkPlayServices());
    }

    @Test
    public void applicationHashKeyIsTheSigningCertificatesSha1() throws Exception {
        FrameworkActivity activity = launch(null);
        // The signature is built from hex, and the activity must report it as the Base64 of its
        // SHA-1, where 20 digest bytes give 28 characters.
        Signature signature = new Signature("3082019a30820103a003020102");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] {signature};
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
        assertEquals(Base64.getEncoder().encodeToString(sha1), activity.getApplicationHashKey());
    }
}
