// Stand-in for the Play Store's install-referrer library: there is no Play Store here, so the service
// is unavailable unless a test's own call set a referrer. Like the real client, it answers on the main
// thread after startConnection returns.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    private static ReferrerDetails installReferrer;

    // for tests only: the referrer that the Play Store reports, or null for none
    public static void setInstallReferrer(String referrer, long clickSeconds, long installSeconds) {
        installReferrer = referrer == null ? null : new ReferrerDetails(referrer, clickSeconds, installSeconds);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(final InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInstallReferrerSetupFinished(installReferrer == null
                        ? InstallReferrerResponse.SERVICE_UNAVAILABLE : InstallReferrerResponse.OK);
            }
        });
    }

    /**
     * Answers even without a connection, null when none is set; the real client needs a ready
     * connection.
     */
    public ReferrerDetails getInstallReferrer() {
        return installReferrer;
    }

    // no service is bound here, so there is nothing to let go of
    public void endConnection() {
    }
}
