/*
 * Contract for an in-app payment plugin: configuration, payment, version reports and debug mode.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceIAP {
    void configDeveloperInfo(Hashtable<String, String> cpInfo);

    void payForProduct(Hashtable<String, String> cpInfo);

    String getPluginVersion();

    String getSDKVersion();

    void setDebugMode(boolean debug);
}
