/*
 * For each message in an incoming SMS broadcast, checks that the sender contains Config.SMS_ORIGIN
 * and the body contains Config.OTP_DELIMITER. When both hold, it starts HttpService with the
 * trimmed text after the delimiter as the code.
 */
package com.garsabex.ecomlanka.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.garsabex.ecomlanka.app.Config;
import com.garsabex.ecomlanka.service.HttpService;

// Reads the activation code from the gateway's SMS and hands it to HttpService
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String sender = message.getDisplayOriginatingAddress();
            String body = message.getDisplayMessageBody();
            int index = body.indexOf(Config.OTP_DELIMITER);
            // A message lacking either is skipped. Parts of a multi-part SMS are checked one by
            // one, so each part needs both the sender match and the delimiter.
            if (sender.contains(Config.SMS_ORIGIN) && index != -1) {
                Intent httpIntent = new Intent(context, HttpService.class);
                // Everything after the first delimiter, trimmed, becomes the code.
                httpIntent.putExtra("otp", body.substring(index + Config.OTP_DELIMITER.length()).trim());
                context.startService(httpIntent);
            }
        }
    }
}
