/*
 * Hosts a Cocos2d-x game and passes its lifecycle events and results on to the plugin wrappers. It
 * publishes launch context into static fields of PlatformWrapper: the notification origin, the
 * deep link URI, the Facebook source tag and the notification extra data. onCreate records this
 * context once, and onResume records the deep link and notification data again each time the
 * activity comes back. onNewIntent swaps in the new intent so that onResume reads it. A static
 * reference to the activity lets the asynchronous Facebook callback reach it later.
 */
package com.zaltatia.baseframework;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PlatformWrapper;
import org.cocos2dx.plugin.PluginWrapper;

public class FrameworkActivity extends Cocos2dxActivity {
    /**
     * Set from onCreate through setMainActivity; the deferred app-link callback reads it when it
     * fires, after processDeepLink has returned.
     */
    private static Activity app;
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Facebook setup runs before the superclass creation, not after it.
        FacebookWrapper.onCreate(this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before processDeepLink, because the deferred-link callback reaches prefs and
        // tracking through getMainActivity().
        setMainActivity(this);
        // Reset first, so a launch whose extras lack "fromNotification" counts as 0 and keeps no
        // value from an earlier launch.
        PlatformWrapper.typeCameFrom = 0;
        if (getIntent().getExtras() != null) {
            try {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    PlatformWrapper.typeCameFrom = extras.getInt("fromNotification", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        processDeepLink();
        updateDynamicLink();
    }

    @Override
    public final Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Asks for an RGB 5-6-5 colour buffer with no alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(glSurfaceView);
        return glSurfaceView;
    }

    @Override
    public void onResume() {
        // Also called from onCreate, so the first launch invokes the dynamic-link plugin twice.
        updateDynamicLink();
        super.onResume();
        // Reads the intent set by onNewIntent, so a link that arrives while running is seen; an
        // intent without data leaves the earlier deepLink in place.
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                PlatformWrapper.deepLink = data.toString();
            }
        }
        processNotification();
        PluginWrapper.onResume();
        FacebookWrapper.onResume(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent runs before onResume, so replacing the intent here is what lets onResume and
        // processNotification see the new extras.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Plugins see the result first, then Facebook, then the superclass.
        PluginWrapper.onActivityResult(requestCode, resultCode, intent);
        FacebookWrapper.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PluginWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only for SUCCESS. Otherwise it either shows Google's resolution dialog, whose
     * outcome returns through onActivityResult with request code 9000, or logs that the device is
     * unsupported, and returns false in both cases.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("BaseFramework", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Hashes each signing certificate with SHA (SHA-1 in Java's naming) and Base64-encodes it.
     * Base64.DEFAULT appends a newline, hence the trim. It returns the first non-empty hash, or ""
     * when there are no signatures, the package lookup fails or the algorithm is missing.
     */
    public String getApplicationHashKey() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
                if (keyHash.trim().length() > 0) {
                    return keyHash;
                }
            }
            return "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Only logs; a subclass must override it to do anything.
     */
    public void logFabric(String action) {
        Log.i("fabric", "Need implement in Your activity to use");
    }

    public static void setMainActivity(Activity activity) {
        app = activity;
    }

    public static Activity getMainActivity() {
        return app;
    }

    /**
     * Calls the static updateDynamicLink(Activity) on the Firebase plugin through reflection;
     * every exception is ignored, including a missing class, so the app runs without that plugin.
     */
    private void updateDynamicLink() {
        try {
            Class<?> c = Class.forName("org.cocos2dx.plugin.FirebaseDynamicWrapper");
            Method m = c.getDeclaredMethod("updateDynamicLink", Activity.class);
            m.invoke(null, this);
        } catch (Exception e) {
        }
    }

    private void processDeepLink() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                PlatformWrapper.deepLink = data.toString();
            }
        }
        // When a source is saved from an earlier launch, it is reused and sent again on every
        // launch, and the deferred fetch is skipped.
        SharedPreferences pref = getSharedPreferences("fb_tracking", MODE_PRIVATE);
        String sourceFB = pref.getString("sourceFB", "");
        if (sourceFB != "") {
            PlatformWrapper.sourceFB = sourceFB;
            PlatformWrapper.sendTrackingSourceFB(this);
        } else {
            // Runs asynchronously. For example, a target of "...?source=abc" sets sourceFB to
            // "fbabc", sends it and saves it, so later launches take the stored branch. With no
            // source parameter nothing is saved, so the fetch repeats on the next launch.
            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if (appLinkData != null) {
                        Uri targetUri = appLinkData.getTargetUri();
                        if (targetUri == null) {
                            return;
                        }
                        FacebookWrapper.deepLink = targetUri.toString();
                        String param = targetUri.getQueryParameter("source");
                        if (param != null && !param.isEmpty()) {
                            PlatformWrapper.sourceFB = "fb" + param;
                            PlatformWrapper.sendTrackingSourceFB(FrameworkActivity.getMainActivity());
                            SharedPreferences.Editor editor = FrameworkActivity.getMainActivity().getSharedPreferences("fb_tracking", MODE_PRIVATE).edit();
                            editor.putString("sourceFB", PlatformWrapper.sourceFB);
                            editor.commit();
                        }
                        Log.i("facebook", "onDeferredAppLinkDataFetched: " + targetUri.toString());
                        return;
                    }
                    Log.i("facebook", "onDeferredAppLinkDataFetched: empty");
                }
            });
        }
    }

    /**
     * For the "resume.notification" action it copies the extra and then blanks it on the intent,
     * so a later resume with the same intent delivers "" instead. Any other action clears the
     * value, while a matching action with no extras leaves the previous value.
     */
    public void processNotification() {
        Intent intent = getIntent();
        if ("resume.notification".equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                PlatformWrapper.extraDataNotification = bundle.getString("extraDataNotification");
                intent.putExtra("extraDataNotification", "");
            }
        } else {
            PlatformWrapper.extraDataNotification = "";
        }
    }
}
