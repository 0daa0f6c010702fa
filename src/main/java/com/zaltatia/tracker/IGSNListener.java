/*
 * Callback that receives the install referrer text the tracker obtains.
 */
package com.zaltatia.tracker;

public interface IGSNListener {
    void onInstallReferrer(String referrer);
}
