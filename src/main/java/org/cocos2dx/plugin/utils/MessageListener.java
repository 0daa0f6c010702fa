/*
 * Handles SMS_RECEIVED broadcasts by joining the bodies of all PDUs in order, so multipart texts
 * arrive whole. It then calls the JavaScript function onReceiveSMS(sender, body) through the
 * Cocos2d-x bridge. Any error, including missing extras, is printed and swallowed.
 */
package org.cocos2dx.plugin.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MessageListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if ("android.provider.Telephony.SMS_RECEIVED"
                    .equals(intent.getAction())) {

                Object[] pduses = (Object[]) intent.getExtras().get("pdus");
                SmsMessage[] messages=new SmsMessage[pduses.length];
                String smsContent="";
                for(int i=0;i < pduses.length;i++){
                    messages[i] = SmsMessage.createFromPdu((byte[]) pduses[i]);
                    smsContent += messages[i].getMessageBody();
                }
                // The sender is read from the first part only; an empty pdus array throws here and
                // is caught below.
                String number = messages[0].getOriginatingAddress();

                Cocos2dxJavascriptJavaBridge.evalString(String.format(
                        "onReceiveSMS('%s','%s');", escapeJs(number), escapeJs(smsContent)));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // makes the text safe to place inside a single-quoted JS string literal
    private static String escapeJs(String s) {
        if (s == null) return null;
        // Backslashes are escaped first so the backslashes added by the later replacements are not
        // doubled; it's becomes it\'s.
        return s.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

}
