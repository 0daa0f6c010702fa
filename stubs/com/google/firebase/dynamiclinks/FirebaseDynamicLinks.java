// Stand-in for Firebase Dynamic Links: Firebase's servers can't be asked here, so it reads the long
// form of a dynamic link, which carries its target in the `link` query parameter. No dynamic link gives null.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        // Short links give null here; Firebase resolves them.
        String link = data == null || data.isOpaque() ? null : data.getQueryParameter("link");
        return new Task<PendingDynamicLinkData>(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
    }
}
