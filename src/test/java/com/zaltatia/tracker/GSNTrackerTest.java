/*
 * Runs GSNTracker against a local TrackingServer and checks what reaches it. Each test starts the
 * server and the game activity, drives the tracker through its static API, and then waits on the
 * server's recorded requests or on the tracker's activity preferences, because requests go out in
 * the background. The helpers filter recorded requests by actiontype and poll the main looper
 * until a count or a preference flag is reached.
 */
package com.zaltatia.tracker;

import static com.zaltatia.AppHost.context;
import static com.zaltatia.AppHost.launch;
import static com.zaltatia.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.zaltatia.AppHost;
import com.zaltatia.baseframework.FrameworkActivity;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class GSNTrackerTest {
    private TrackingServer server;
    private FrameworkActivity activity;

    @Before
    public void startServer() throws Exception {
        // Clears the tracker singleton, and any install referrer left by another test, before the
        // launch below.
        ReflectionHelpers.setStaticField(GSNTracker.class, "_inst", null);
        InstallReferrerClient.setInstallReferrer(null, 0, 0);
        // The keystore path comes from the tracking.keystore system property, so the test run must
        // set it.
        server = new TrackingServer(System.getProperty("tracking.keystore"), "changeit");
        server.start();
        activity = launch(null);
    }

    @After
    public void stopServer() throws Exception {
        // Drains first so no background request is still in flight when the server stops.
        AppHost.drainAsyncTasks();
        server.stop();
    }

    // as the game does after its activity starts
    private void initTracker() {
        GSNTracker.initTracker(activity);
        GSNTracker.setAppInfo("ludo", "1.0");
        // Runs the main-looper work posted during init.
        AppHost.idle();
    }

    private List<Map<String, String>> logs(String actionType) {
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (Map<String, String> log : server.logs) {
            // Arrival order is kept, so index 0 is the first request of that type.
            if (actionType.equals(log.get("actiontype"))) {
                found.add(log);
            }
        }
        return found;
    }

    private void waitForLogs(final String actionType, final int count) throws Exception {
        waitUntil(new AppHost.Condition() {
            public boolean met() {
                // The condition is at least count, so extra requests do not stall the wait.
                return logs(actionType).size() >= count;
            }
        });
    }

    private void waitForPref(final String key) throws Exception {
        // Mode 0 is private; these are the activity's own preferences, where the tracker keeps its
        // flags.
        final SharedPreferences prefs = activity.getPreferences(0);
        waitUntil(new AppHost.Condition() {
            public boolean met() {
                // The flag must turn true; a missing key counts as false.
                return prefs.getBoolean(key, false);
            }
        });
    }

    @Test
    public void firstOpenSendsInstallThenActive() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        // The shadow Wi-Fi connection supplies the IP that must appear in deviceinfo.
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        initTracker();
        GSNTracker.sendTracking();
        // The first sendTracking on a fresh install sends INSTALL.
        waitForLogs("INSTALL", 1);
        Map<String, String> install = logs("INSTALL").get(0);
        // The default host is expected here; partner GSN, app name and version come from
        // setAppInfo.
        assertEquals("trackingvn.example", install.get("host"));
        assertEquals("GSN", install.get("partnerid"));
        assertEquals("ludo", install.get("appname"));
        assertEquals("1.0", install.get("appVersion"));
        assertTrue(install.get("deviceinfo").contains("\"DeviceModel\":\"" + Build.MANUFACTURER));
        assertTrue(install.get("deviceinfo").contains("\"IP\":\"192.168.1.23\""));
        assertEquals(context().getPackageName(), install.get("PackageName"));

        // Waiting for the first-open flag, which defaults to true, to turn false makes the second
        // sendTracking a later open.
        waitUntil(new AppHost.Condition() {
            public boolean met() {
                return !activity.getPreferences(0).getBoolean("gsn_tracker_first_time_open", true);
            }
        });
        GSNTracker.sendTracking();
        waitForLogs("ACTIVE", 1);
        // The later open sends ACTIVE and no second INSTALL.
        assertEquals(1, logs("INSTALL").size());
    }

    @Test
    public void loginStartsTheAliveLogs() throws Exception {
        initTracker();
        // A short alive interval makes two ALIVE requests arrive quickly.
        GSNTracker.setTimeAliveInterval(200);
        GSNTracker.login("u1", "zing", "open-1", "Player One");
        waitForLogs("LOGIN", 1);
        assertTrue(logs("LOGIN").get(0).get("accountinfo").contains("\"AccountID\":\"u1\",\"AccountType\":\"zing\""));
        waitForLogs("ALIVE", 2);
        // ALIVE requests carry the logged-in account id as ZingID.
        assertEquals("u1", logs("ALIVE").get(0).get("ZingID"));

        GSNTracker.setEnableAlive(false);
        AppHost.drainAsyncTasks();
        // The count is taken after draining, so requests already queued when alive was disabled
        // are included.
        int sent = logs("ALIVE").size();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            // Each round advances the main looper by 200 ms, the same as the alive interval, so a
            // timer still running would send; five rounds with no new ALIVE show the timer
            // stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            AppHost.drainAsyncTasks();
        }
        assertEquals(sent, logs("ALIVE").size());
    }

    @Test
    public void playStoreReferrerIsSentOnceAndKept() throws Exception {
        // A test referrer with click and install timestamps, which must come back as ReferrerClick
        // and AppInstall.
        InstallReferrerClient.setInstallReferrer("utm_source=google&utm_medium=cpc", 1700000000L, 1700000100L);
        final List<String> heard = new ArrayList<String>();
        GSNTracker.initTracker(activity);
        // The listener is set after initTracker and must still hear the referrer exactly once, so
        // delivery comes after init returns.
        GSNTracker.setListener(new IGSNListener() {
            public void onInstallReferrer(String referrer) {
                heard.add(referrer);
            }
        });
        waitForLogs("SOURCE", 1);
        String source = logs("SOURCE").get(0).get("sourceinfo");
        assertTrue(source.contains("\"Source\":\"utm_source=google&utm_medium=cpc\""));
        assertTrue(source.contains("\"ReferrerClick\":\"1700000000\",\"AppInstall\":\"1700000100\""));
        assertEquals(Arrays.asList("utm_source=google&utm_medium=cpc"), heard);
        assertEquals("utm_source=google&utm_medium=cpc", GSNTracker.getReferrer());
        assertEquals("google", GSNTracker.getReferrerParam("utm_source"));
        // An absent parameter reads as empty, not null.
        assertEquals("", GSNTracker.getReferrerParam("utm_term"));

        // A second init must not send SOURCE again.
        GSNTracker.initTracker(activity);
        AppHost.drainAsyncTasks();
        assertEquals(1, logs("SOURCE").size());
    }

    @Test
    public void installSourcesAreSentUntilTheServerTakesThem() throws Exception {
        initTracker();
        GSNTracker.installSource("zalo_ads");
        // Waits until the tracker marks the source as sent; the repeat call below must then send
        // nothing.
        waitForPref("gsn_tracker_source_send_log");
        GSNTracker.installSource("zalo_ads");
        GSNTracker.installSourceFB("fbcampaign");
        waitForPref("gsn_tracker_source_fb_send_log");
        GSNTracker.installSourceFB("fbcampaign");
        AppHost.drainAsyncTasks();

        List<Map<String, String>> sources = logs("SOURCE");
        // Exactly two requests: one GG and one FB source, in call order.
        assertEquals(2, sources.size());
        assertEquals("{\"Type\":\"GG\",\"Source\":\"zalo_ads\"}", sources.get(0).get("sourceinfo"));
        assertEquals("{\"Type\":\"FB\",\"Source\":\"fbcampaign\"}", sources.get(1).get("sourceinfo"));
    }

    @Test
    public void installWithOnlyASourceSendsItAsJson() throws Exception {
        initTracker();
        GSNTracker.install("organic");
        waitForLogs("SOURCE", 1);
        // With only a source, sourceinfo has no Type field.
        assertEquals("{\"Source\":\"organic\"}", logs("SOURCE").get(0).get("sourceinfo"));
    }

    @Test
    public void facebookSourceFoundAtLaunchReachesTheServer() throws Exception {
        // Clears the tracker again so the launch below starts with none.
        ReflectionHelpers.setStaticField(GSNTracker.class, "_inst", null);
        // A saved Facebook source must reach the server as an FB SOURCE from the launch alone,
        // with no direct tracker call.
        context().getSharedPreferences("fb_tracking", Context.MODE_PRIVATE).edit().putString("sourceFB", "fbabc").commit();
        launch(null);
        waitForLogs("SOURCE", 1);
        assertEquals("{\"Type\":\"FB\",\"Source\":\"fbabc\"}", logs("SOURCE").get(0).get("sourceinfo"));
    }

    @Test
    public void directLogsReachTheirEndpointsOnlyWhenEnabled() throws Exception {
        initTracker();
        // These two calls come before setEnableLog(true) and must send nothing.
        GSNTracker.logLoadStart();
        GSNTracker.logCustom("off", "");
        GSNTracker.setEnableLog(true);
        GSNTracker.logLoadStart();
        GSNTracker.logLoadSuccess(true);
        GSNTracker.logUpdateError("no space");
        GSNTracker.logJSError("main.js", "10", "boom", "7");
        GSNTracker.logImageLoadFail("res/board.png");
        GSNTracker.logLoginFail("zing", "401", "player", "bad password");
        GSNTracker.logGameStep("tutorial", "start", "ok", "12", "");
        GSNTracker.logScreenView("lobby", "");
        GSNTracker.logScreenView("table", "");
        GSNTracker.logCustom("spin", "won");
        AppHost.drainAsyncTasks();

        List<String> received = new ArrayList<String>();
        for (Map<String, String> log : server.logs) {
            received.add(log.get("endpoint") + " " + log.get("actiontype"));
        }
        String debug = TrackingServer.DEBUG + " ";
        String step = TrackingServer.STEP + " ";
        // The exact list shows the two early calls are absent. Load, update, script, image and
        // login failures go to the DEBUG endpoint, while steps, screen views and custom logs go to
        // STEP, all in call order.
        assertEquals(Arrays.asList(debug + "LOAD_START", debug + "LOAD_SUCCESS", debug + "UPDATE_ERROR",
                debug + "JS_ERROR", debug + "IMAGE_LOADFAIL", debug + "LOGIN_FAIL", step + "GAME_STEP",
                step + "SCREEN_VIEW", step + "SCREEN_VIEW", step + "CUSTOM_LOG"), received);
        // The second screen view carries the previous screen as LastScreen.
        assertEquals("lobby", logs("SCREEN_VIEW").get(1).get("LastScreen"));
        assertEquals("spin", logs("CUSTOM_LOG").get(0).get("LogName"));
    }

    @Test
    public void changeLocalUrlSendsToTheSeaHost() throws Exception {
        initTracker();
        // Switching to LOCAL_SEA moves later requests from the default host to the sea host.
        GSNTracker.changeLocalURL(GSNTracker.LOCAL_SEA);
        GSNTracker.login("u1", "zing", "", "");
        waitForLogs("LOGIN", 1);
        assertEquals("trackingsea.example", logs("LOGIN").get(0).get("host"));
    }
}
