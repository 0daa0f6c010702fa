/*
 * Connects the game's in-app purchase plugin interface to ZLPSdk. configDeveloperInfo initializes
 * the SDK with a numeric app id and registers the wrapper for activity callbacks, so it must run
 * before payForProduct starts a payment with a transaction token. A single shared listener turns
 * the SDK's success or error callbacks into IAPWrapper.onPayResult reports.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Hashtable;

public class ZLPWrapper implements InterfaceIAP, PluginListener {
    public int number;
    public Context mContext;
    static final String TAG = "ZLPsdk";
    static boolean bDebug = true;
    /**
     * Static and set by each constructor, so every pay result is reported against the most
     * recently built wrapper.
     */
    static InterfaceIAP mAdapter;

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(TAG, msg);
        }
    }

    public ZLPWrapper(Context context) {
        mContext = context;
        mAdapter = this;
        Log.d(TAG,"init zlp wrapper");
    }

    /**
     * The cast assumes the constructor received an Activity; any other Context throws
     * ClassCastException here.
     */
    private Activity getActivity() {
        return (Activity) mContext;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // Integer.parseInt throws NumberFormatException when "appId" is missing or not numeric,
        // and then neither the SDK init nor the listener registration happens.
        int appId = Integer.parseInt(cpInfo.get("appId"));
        LogD("app Id = "+appId);
        ZLPSdk.getInstance().initWithAppId(appId);
        PluginWrapper.addListener(this);
    }


    ZLPListener listener = new ZLPListener() {
        @Override
        public void onPaymentSucceeded(String transactionId) {

            LogD("payment succeed data = "+transactionId);
            // Success is reported with the fixed code 4 and the transaction id as payload.
            IAPWrapper.onPayResult(mAdapter, 4, transactionId);
        }

        @Override
        public void onPaymentError(ZLPErrorCode zaloPayError, int status) {
            Log.d("ZaloPay", "onPaymentError " + zaloPayError+"|"+status);
            // For ZLP_NOT_INSTALLED an alert is shown on the activity, and the SDK status is still
            // reported afterwards with an empty JSON object.
            if (zaloPayError == ZLPErrorCode.ZLP_NOT_INSTALLED) {
                FragmentManager fm = getActivity().getFragmentManager();
                ZLPAlert downloadAlert = new ZLPAlert();
                downloadAlert.show(fm, "so");
            }
            LogD("payment error code "+zaloPayError);
            IAPWrapper.onPayResult(mAdapter, status, "{}");
        }
    };

    @Override
    public void payForProduct(Hashtable<String, String> cpInfo) {
        String transToken = cpInfo.get("transtoken");
        LogD("transtoken = "+transToken);
        ZLPSdk.getInstance().payOrder(getActivity(), transToken, listener);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogD("Zalo ActivityResult "+requestCode+"|"+resultCode);
        // Every result goes to the SDK whatever its request code.
        ZLPSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void setDebugMode(boolean bDebug) {
    }
}
