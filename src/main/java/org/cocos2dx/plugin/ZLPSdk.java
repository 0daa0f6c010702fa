/*
 * One shared instance keeps the app id and the listener of the one pending payment. payOrder sends
 * an explicit pay intent to the payment app and starts it for result. The activity must pass its
 * onActivityResult calls here so the answer reaches that listener. initWithAppId should come
 * first, because otherwise the id goes out as 0.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

// The app's own client of the ZaloPay app: it hands the order to ZaloPay and reads back its answer.
public class ZLPSdk {
    static final String TAG = "ZLPSdk";
    public static final String ZALOPAY_PACKAGE = "vn.com.vng.zalopay";
    public static final String ACTION_PAY = "vn.com.vng.zalopay.action.PAY";
    public static final String EXTRA_APP_ID = "appId";
    public static final String EXTRA_TRANS_TOKEN = "zpTransToken";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_TRANSACTION_ID = "transactionId";
    public static final int RETURN_CODE_SUCCESS = 1;
    /**
     * onActivityResult ignores results with any other request code.
     */
    public static final int REQUEST_CODE_PAY = 9003;

    private static ZLPSdk sInstance;
    private int appId;
    private ZLPListener listener;

    public static synchronized ZLPSdk getInstance() {
        if (sInstance == null) {
            sInstance = new ZLPSdk();
        }
        return sInstance;
    }

    public void initWithAppId(int appId) {
        this.appId = appId;
    }

    public void payOrder(Activity activity, String zpTransToken, ZLPListener listener) {
        Intent intent = new Intent(ACTION_PAY);
        intent.setPackage(ZALOPAY_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_TRANS_TOKEN, zpTransToken);
        // When no activity can take the intent, the listener hears ZLP_NOT_INSTALLED with status 0
        // at once and is not kept.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Log.d(TAG, "ZaloPay is not installed");
            listener.onPaymentError(ZLPErrorCode.ZLP_NOT_INSTALLED, 0);
            return;
        }
        // The listener is kept only after a successful start; a second payOrder before the answer
        // replaces it, so only the latest order is answered.
        this.listener = listener;
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PAY || listener == null) {
            return;
        }
        // one answer for each order
        ZLPListener current = listener;
        listener = null;
        // Missing data counts as status 0. Example: RESULT_OK with returnCode 1 succeeds, while
        // RESULT_OK with returnCode 0, or RESULT_CANCELED, reports ZLP_PAYMENT_FAILED with that
        // status.
        int status = data != null ? data.getIntExtra(EXTRA_RETURN_CODE, 0) : 0;
        Log.d(TAG, "ZaloPay answered " + resultCode + ", status " + status);
        if (resultCode == Activity.RESULT_OK && status == RETURN_CODE_SUCCESS) {
            // Status 1 can only come from non-null data, so data is never null here.
            current.onPaymentSucceeded(data.getStringExtra(EXTRA_TRANSACTION_ID));
        } else {
            current.onPaymentError(ZLPErrorCode.ZLP_PAYMENT_FAILED, status);
        }
    }
}
