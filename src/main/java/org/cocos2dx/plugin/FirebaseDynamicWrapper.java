/*
 * Reads the Firebase Dynamic Link carried by the activity's launch intent and, when the lookup
 * succeeds with a link, stores its target in PlatformWrapper.deepLink for the game to pick up.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

public class FirebaseDynamicWrapper {
    static final String TAG = "FirebaseDynamicWrapper";

    public static void updateDynamicLink(Activity activity) {
        // The listener is tied to the activity, so Tasks removes it once the activity stops and a
        // late answer is not delivered.
        FirebaseDynamicLinks.getInstance().getDynamicLink(activity.getIntent())
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        // A null result means the intent carried no dynamic link, and the previous
                        // deep link is kept.
                        if (data != null && data.getLink() != null) {
                            PlatformWrapper.deepLink = data.getLink().toString();
                            Log.i(TAG, "updateDynamicLink: " + PlatformWrapper.deepLink);
                        }
                    }
                });
    }
}
