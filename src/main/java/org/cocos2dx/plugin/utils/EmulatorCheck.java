/*
 * A builder made by with and tuned by setCheckTelephony and setDebug runs detect. detect checks
 * Build fields, then system properties, then the network operator name only when that check is
 * enabled. It stops at the first match and hands the verdict to the listener synchronously on the
 * calling thread. Debug logging is its only other effect.
 */
package org.cocos2dx.plugin.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

// Looks at what the device says of itself (Build, system properties, telephony) for the marks of an emulator.
public final class EmulatorCheck {
    private static final String TAG = "EmulatorCheck";

    // a property, and the value that betrays an emulator (null: being there is enough)
    private static final Prop[] PROPERTIES = {
            new Prop("init.svc.qemud", null),
            new Prop("init.svc.qemu-props", null),
            new Prop("qemu.hw.mainkeys", null),
            new Prop("qemu.sf.fake_camera", null),
            new Prop("ro.kernel.android.qemud", null),
            new Prop("ro.kernel.qemu", "1"),
            new Prop("ro.hardware", "goldfish"),
            new Prop("ro.hardware", "ranchu"),
            new Prop("ro.product.device", "generic"),
            new Prop("ro.product.model", "sdk")
    };

    public interface OnEmulatorCheckListener {
        void onResult(boolean isEmulator);
    }

    private final Context mContext;
    /**
     * Off by default, so telephony is consulted only when a caller asks for it.
     */
    private boolean isCheckTelephony = false;
    /**
     * Off by default, which silences every log call.
     */
    private boolean isDebug = false;

    private EmulatorCheck(Context context) {
        mContext = context;
    }

    public static EmulatorCheck with(Context context) {
        return new EmulatorCheck(context);
    }

    public EmulatorCheck setCheckTelephony(boolean telephony) {
        isCheckTelephony = telephony;
        return this;
    }

    public EmulatorCheck setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public void detect(OnEmulatorCheckListener listener) {
        // The || operators short-circuit: a Build match skips the property reads, and telephony is
        // read only when it is enabled and both earlier checks failed.
        boolean result = checkBuild() || checkProperties() || (isCheckTelephony && checkTelephony());
        log("detect: " + result);
        listener.onResult(result);
    }

    private boolean checkBuild() {
        log("Build: " + Build.FINGERPRINT + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", "
                + Build.HARDWARE + ", " + Build.PRODUCT + ", " + Build.BRAND + "/" + Build.DEVICE);
        // Any single match is enough, except that brand and device must both start with generic.
        // Example: PRODUCT sdk_gphone_x86 matches through startsWith sdk_.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish")
                || Build.HARDWARE.equals("ranchu")
                || Build.HARDWARE.equals("vbox86")
                || Build.PRODUCT.equals("sdk")
                || Build.PRODUCT.equals("google_sdk")
                || Build.PRODUCT.startsWith("sdk_")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }

    private boolean checkProperties() {
        for (Prop property : PROPERTIES) {
            String value = getProperty(property.name);
            // An empty value counts as absent. A null seek value needs only presence; otherwise a
            // substring is enough, so a ro.product.model containing sdk anywhere matches.
            if (value != null && !value.isEmpty()
                    && (property.seek_value == null || value.contains(property.seek_value))) {
                log("property " + property.name + " = " + value);
                // The first matching property ends the scan.
                return true;
            }
        }
        return false;
    }

    private boolean checkTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        log("NetworkOperatorName: " + operatorName);
        // A missing telephony service gives a null name, which equalsIgnoreCase treats as no
        // match, so the check returns false.
        return "Android".equalsIgnoreCase(operatorName);
    }

    private String getProperty(String name) {
        try {
            // SystemProperties is a hidden platform class reached by reflection; any failure
            // yields null, which checkProperties treats like an unset property.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            return (String) get.invoke(null, name);
        } catch (Exception e) {
            log("getProperty " + name + " error " + e.getMessage());
            return null;
        }
    }

    private void log(String s) {
        if (isDebug) Log.d(TAG, s);
    }
}
