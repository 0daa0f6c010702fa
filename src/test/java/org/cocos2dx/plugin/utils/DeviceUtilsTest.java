/*
 * Tests three device helpers under Robolectric. EmulatorDetector gets shadow Build values or a
 * battery-changed broadcast; it reports through a listener that records each verdict in order, and
 * it also sets its static isEmulator flag. CSTool.startApplication opens the support app's store
 * page, or, once that app has a launcher activity, starts the app with the given text plus device
 * details. An SMS_RECEIVED broadcast carrying two hand-built PDUs must reach the script as one
 * number and the joined text.
 */
package org.cocos2dx.plugin.utils;

import static com.zaltatia.AppHost.context;
import static com.zaltatia.AppHost.idle;
import static com.zaltatia.AppHost.lastScript;
import static com.zaltatia.AppHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zaltatia.baseframework.FrameworkActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.plugin.PlatformWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    /**
     * This is a fresh list for each test, because JUnit makes a new instance for each test method.
     */
    private final List<Boolean> results = new ArrayList<Boolean>();
    private final EmulatorDetector.OnEmulatorDetectorListener listener = new EmulatorDetector.OnEmulatorDetectorListener() {
        public void onResultEmulator(boolean isEmu) {
            results.add(isEmu);
        }
    };

    @Test
    public void emulatorDetectorReadsTheBuild() {
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        ShadowBuild.setHardware("goldfish");
        new EmulatorDetector(context(), false, false, false, listener);
        assertTrue(EmulatorDetector.isEmulator);

        // Clears the values set above, so the second detector sees only the new fingerprint and
        // hardware.
        ShadowBuild.reset();
        ShadowBuild.setFingerprint("samsung/a52qnsxx/a52q:13/TP1A.220624.014/A525FXXU4CWA1:user/release-keys");
        ShadowBuild.setHardware("qcom");
        new EmulatorDetector(context(), true, false, true, listener);
        // After both detectors run, the listener has heard true and then false, and the static
        // flag holds the last verdict.
        assertEquals(Arrays.asList(true, false), results);
        assertEquals(false, EmulatorDetector.isEmulator);
    }

    @Test
    public void emptyBatteryTechnologyCountsAsAnEmulator() {
        new EmulatorDetector(context(), false, true, false, listener);
        idle();
        // With the constructor's second flag true, nothing is reported until a battery-changed
        // broadcast arrives; an empty "technology" extra then gives true.
        assertTrue(results.isEmpty());
        context().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("technology", ""));
        idle();
        assertEquals(Arrays.asList(true), results);
    }

    @Test
    public void supportAppGetsTheDeviceInfoOrTheStoreOpens() throws Exception {
        FrameworkActivity activity = launch(null);
        CSTool tool = new CSTool(new PlatformWrapper(activity));
        tool.startApplication("Help\n");
        assertEquals("market://details?id=vng.cs.td.hotro", shadowOf(activity).getNextStartedActivity().getDataString());

        ComponentName hotro = new ComponentName("vng.cs.td.hotro", "vng.cs.td.hotro.MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(hotro);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(hotro, launcher);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // A fixed amount of available memory makes the DeviceMemory line predictable.
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        tool.startApplication("Help\n");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(hotro, started.getComponent());
        // The text passed in is kept and the device lines are appended after it, each ending in a
        // newline; note the two spaces after "DeviceOS:".
        assertEquals("Help\nDeviceType: " + Build.MANUFACTURER + " " + Build.MODEL + "\nDeviceOS:  Android\n"
                        + "DeviceVersion: " + Build.VERSION.RELEASE + "\nDeviceMemory: 123456789\n",
                started.getStringExtra("HoTroInterContent"));
        assertEquals(activity.getPackageName(), started.getStringExtra("PackageName"));
    }

    @Test
    public void smsPartsReachTheScript() throws Exception {
        // Both parts come from one sender and their texts are joined in order; the quote in "it's"
        // comes out escaped in the single-quoted script, and the number gains a leading plus.
        byte[][] pdus = {deliverPdu("84901234567", "Hello "), deliverPdu("84901234567", "it's me")};
        context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", pdus).putExtra("format", "3gpp"));
        idle();
        assertEquals("onReceiveSMS('+84901234567','Hello it\\'s me');", lastScript());
    }

    // an SMS-DELIVER PDU from an international number, its text in UCS-2
    private static byte[] deliverPdu(String digits, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        // The length byte counts digits, not bytes: 11 for this number.
        pdu.write(digits.length());
        pdu.write(0x91);
        // Digits are packed two per byte with the second digit in the high nibble, and an odd
        // count is padded with 0xF: "84" gives 0x48 first, and the lone last digit 7 gives 0xF7.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        pdu.write(new byte[] {0x62, 0x10, 0x01, 0x21, 0x43, 0x65, 0x00});
        byte[] body = text.getBytes("UTF-16BE");
        // There is a single length byte, and UTF-16BE spends two bytes per character, so "Hello "
        // is 12 bytes and a text over 127 characters would not fit.
        pdu.write(body.length);
        pdu.write(body);
        return pdu.toByteArray();
    }
}
