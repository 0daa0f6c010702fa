/*
 * Why a payment failed: the app is missing, or the payment did not complete.
 */
package org.cocos2dx.plugin;

public enum ZLPErrorCode {
    ZLP_NOT_INSTALLED,
    ZLP_PAYMENT_FAILED
}
