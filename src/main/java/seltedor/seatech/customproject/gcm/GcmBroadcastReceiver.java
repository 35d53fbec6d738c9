package seltedor.seatech.customproject.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each GCM message to GcmIntentService, holding a wake lock until the service completes it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The same intent, with its extras, is redirected to the service. The service must release
        // the wake lock when it finishes, and GcmTest checks this.
        startWakefulService(context, intent.setClass(context, GcmIntentService.class));
    }
}
