/*
 * Receives the single outcome of one payment started through ZLPSdk.
 */
package org.cocos2dx.plugin;

public interface ZLPListener {
    void onPaymentSucceeded(String transactionId);

    void onPaymentError(ZLPErrorCode zaloPayError, int status);
}
