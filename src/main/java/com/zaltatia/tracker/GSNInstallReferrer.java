/*
 * Reads the Google Play install referrer and reports the install to GSNTracker once per stored
 * referrer. The constructor starts an asynchronous connection, and the listener calls
 * onInstallReferrerSuccess only for an OK response. That method fills the fields and sets
 * isSuccess, saves the referrer to SharedPreferences, and calls GSNTracker.install only when no
 * non-empty referrer was saved before; it then ends the connection. Until it has succeeded, the
 * getters return false and null, and getKeyReferrerParam returns "".
 */
package com.zaltatia.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class GSNInstallReferrer {
    public static final String GSN_TRACKER_PREF = "gsn_tracker_sdk";
    public static final String KEY_APP_INSTALL_TIME = "gsn_tracker_sdk_app_install_time";
    public static final String KEY_INSTANT_LAUNCHER = "gsn_tracker_sdk_instant_launcher";
    public static final String KEY_REFERRER = "gsn_tracker_sdk_referrer";
    public static final String KEY_REFERRER_CLICK_TIME = "gsn_tracker_sdk_referrer_click_time";
    /**
     * Filled only by onInstallReferrerSuccess; the two timestamps are kept as decimal strings of
     * seconds.
     */
    String appInstallTime;
    Context context;
    /**
     * 1 when Play reports an instant-app launch, otherwise 0.
     */
    int instantLauncher;
    boolean isSuccess = false;
    String refClickTime;
    InstallReferrerClient referrerClient;
    String referrerURL;

    public GSNInstallReferrer(Context context) {
        try {
            this.context = context;
            this.isSuccess = false;
            this.referrerClient = InstallReferrerClient.newBuilder(context).build();
            // The connection is asynchronous, so the referrer arrives after the constructor
            // returns. An exception here is only logged, which leaves isSuccess false for good.
            this.referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::onInstallReferrerSetupFinished " + responseCode);
                    // Only OK moves on; every other code is logged or ignored, with no retry.
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            GSNInstallReferrer.this.onInstallReferrerSuccess();
                            return;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::InstallReferrerResponse.SERVICE_UNAVAILABLE");
                            return;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                            return;
                        default:
                            return;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::onInstallReferrerServiceDisconnected");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::init error " + ex.getMessage());
        }
    }

    public void onInstallReferrerSuccess() {
        boolean needInstall;
        Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::onInstallReferrerSuccess");
        try {
            ReferrerDetails response = this.referrerClient.getInstallReferrer();
            this.referrerURL = response.getInstallReferrer();
            this.refClickTime = String.valueOf(response.getReferrerClickTimestampSeconds());
            this.appInstallTime = String.valueOf(response.getInstallBeginTimestampSeconds());
            this.instantLauncher = response.getGooglePlayInstantParam() ? 1 : 0;
            this.isSuccess = true;
            Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::referrerClickTime " + this.referrerURL);
            Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::appInstallTime " + this.appInstallTime);
            Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::referrerClickTime " + this.refClickTime);
            Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::instantExperienceLaunched " + this.instantLauncher);
            needInstall = false;
            SharedPreferences pref = this.context.getSharedPreferences(GSN_TRACKER_PREF, Context.MODE_PRIVATE);
            // First run: the key is empty, so the referrer is stored and the install is sent.
            // Later runs find the stored value and skip the send. An empty referrer stores "", so
            // a later success would send again.
            if (pref != null) {
                String sendrefID = pref.getString(KEY_REFERRER, "");
                if (sendrefID.equalsIgnoreCase("")) {
                    Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::SaveInstallReferrer : " + this.context.getPackageName() + " : " + this.referrerURL);
                    pref.edit().putString(KEY_REFERRER, this.referrerURL).apply();
                    needInstall = true;
                }
            } else {
                needInstall = true;
            }
            if (needInstall) {
                GSNTracker.install(this.referrerURL, this.refClickTime, this.appInstallTime, String.valueOf(this.instantLauncher));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::InstallReferrer error " + ex.getMessage());
        }
        // Runs even after a failure in the try block, so the client is released after this single
        // read.
        this.referrerClient.endConnection();
    }

    public boolean isGetReffererSuccess() {
        return this.isSuccess;
    }

    public String getReferrer() {
        return this.referrerURL;
    }

    /**
     * For example, with a referrer of "utm_source=x&utm_medium=y", the key "utm_medium" returns
     * "y". A pair without "=" throws, is caught and is skipped. The first match wins, values are
     * not URL-decoded, and a null referrer gives "".
     */
    public String getKeyReferrerParam(String key) {
        try {
            String[] tSplit = this.referrerURL.split("&");
            for (int i = 0; i < tSplit.length; i++) {
                try {
                    String[] t1Split = tSplit[i].split("=");
                    if (t1Split[0].equals(key)) {
                        return t1Split[1];
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.i(GSNTracker.SDK_VERSION, "GSNInstallReferrer::getKeyReferrerParam " + key + " error " + ex.getMessage());
        }
        return "";
    }

    /**
     * Splits by regex; for example ("a,b,c", ",", 1) gives "b". An index past the end gives "". A
     * negative index or an invalid regex throws, and that is caught as "". String.split drops
     * trailing empty pieces, so they count as out of range.
     */
    public String getStringInSplit(String str, String regex, int loc) {
        try {
            String[] sSplit = str.split(regex);
            if (sSplit.length > loc) {
                return sSplit[loc];
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }
}
