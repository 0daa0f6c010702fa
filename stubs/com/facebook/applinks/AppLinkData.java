// Stand-in for the Facebook SDK's AppLinkData: Facebook's servers can't be asked here, so there is
// no deferred app link unless a test's own call set one. The handler is called off the main thread,
// as the SDK does.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    private static Uri deferredTargetUri;

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    // for tests only: the deferred link that the next fetch finds, or null for none
    public static void setDeferredTargetUri(Uri uri) {
        deferredTargetUri = uri;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        final Uri uri = deferredTargetUri;
        new Thread(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
            }
        }).start();
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
