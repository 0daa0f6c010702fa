package org.cocos2dx.plugin.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.cocos2dx.plugin.PlatformWrapper;

public class CSTool {
    private final String packageHotro = "vng.cs.td.hotro";
    /**
     * Extra key that carries the support message with its appended device details.
     */
    private final String keyContent = "HoTroInterContent";
    /**
     * Extra key that carries the calling app's own package name.
     */
    private final String keyMyPackage = "PackageName";

    private Context mContext = null;
    private PlatformWrapper mPlatform = null;

    public CSTool(PlatformWrapper platform) {
        mContext = platform.mContext;
        mPlatform = platform;
    }

    public void startApplication(String content) {

        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            PackageManager pm = mContext.getPackageManager();
            // Flags 0 returns every activity that answers MAIN/LAUNCHER, so the loop checks
            // package names across all installed launchers.
            List<ResolveInfo> appList = pm.queryIntentActivities(
                    mainIntent, 0);
            boolean isExist = false;
            for (int i = 0; i < appList.size(); i++) {
                ResolveInfo info = appList.get(i);
                if (info.activityInfo.packageName
                        .equalsIgnoreCase(packageHotro)) {
                    isExist = true;
                    startApplication(info.activityInfo.packageName,
                            info.activityInfo.name, content);
                    break;
                }
            }
            if (!isExist) {
                showInMarket(packageHotro);
            }
        } catch (Exception e) {
            // The private overload runs inside this try, so a failed launch of the found app also
            // falls back to the store page.
            showInMarket(packageHotro);
        }
    }

    private void startApplication(String packageNameTarget,
                                  String className, String content) {
        String strDeviceType = mPlatform.getDeviceModel();
        String strDeviceOS = mPlatform.getOSVersion();
        String strDeviceMemory = String.valueOf(mPlatform.getAvailableRAM());

        String myPackage = mContext.getApplicationContext().getPackageName();

        // No separator is added before the first line, so content should end in a newline; "Hi\n"
        // becomes "Hi\nDeviceType: <model>\nDeviceOS:  Android\n…".
        content += "DeviceType: " + strDeviceType + "\n";
        content += "DeviceOS:  Android" + "\n";
        content += "DeviceVersion: " + strDeviceOS + "\n";
        content += "DeviceMemory: " + strDeviceMemory + "\n";
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setComponent(new ComponentName(packageNameTarget, className));
        // NEW_TASK lets startActivity succeed even when mContext is not an Activity context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(keyContent, content);
        i.putExtra(keyMyPackage, myPackage);
        mContext.startActivity(i);
    }

    private void showInMarket(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
