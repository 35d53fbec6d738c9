/*
 * Turns each PDU of an incoming SMS broadcast into its message body, keeps only the digits of that
 * body, and passes any non-empty result to the listener given to setSmsListener.
 */
package seltedor.seatech.customproject.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * Reads incoming SMS and hands the verification code in the body, its digits, to the listener.
 */
public class SMSReceiver extends BroadcastReceiver {

    public interface SmsListener {
        void smsComing(String str);
    }

    private SmsListener smsListener;

    public void setSmsListener(SmsListener smsListener) {
        this.smsListener = smsListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object[] pdus = (Object[]) intent.getExtras().get("pdus");
        for (Object pdu : pdus) {
            // Every non-digit is dropped, so "Kode verifikasi Anda: 1234" gives "1234", and digits
            // spread through the text are joined into one string.
            String code = SmsMessage.createFromPdu((byte[]) pdu).getMessageBody().replaceAll("\\D", "");
            if (smsListener != null && !code.isEmpty()) {
                smsListener.smsComing(code);
            }
        }
    }
}
