/*
 * Runs when the alarm set by AlarmServiceCount goes off. It reads every stored shop notice row,
 * posts a notification for each one with the shop name and product count, and then empties the
 * table. Each post also plays the default notification sound and vibrates for one second.
 */
package seltedor.seatech.customproject.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import seltedor.seatech.customproject.R;
import seltedor.seatech.customproject.WebViewActivity;
import seltedor.seatech.customproject.model.NotifToko;
import seltedor.seatech.customproject.sql.SeltedorListNotifToko;

import java.util.List;

public class NotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        List<NotifToko> allNotif = getNotifRecord(context);

        for (NotifToko notifTk : allNotif) {
            loopNotif(context, notifTk);
        }

        // Runs after the loop so the rows already read are shown first. Emptying the table also
        // resets the counts that AlarmServiceCount checks, so the next new notice schedules a
        // fresh alarm.
        truncateRecord(context);
    }

    private void loopNotif(Context context, NotifToko notif){

        // For example, a row with shop_name "Toko A" and count 3 gives "Toko A telah menambah 3
        // produk".
        String textToshow = notif.shop_name + " telah menambah " + notif.count +" produk";

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle(notif.title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(textToshow))
                .setContentText(textToshow);

        Intent intentDrawer = new Intent(context, WebViewActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
        // WebViewActivity with no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intentDrawer, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mBuilder.setSmallIcon(R.drawable.whiteicon_72);
        else mBuilder.setSmallIcon(R.drawable.whiteicon_72);

        if (intentDrawer != null) mBuilder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        String notifType = "produk";
        // Every row posts with tag "produk" and id 0, so each notify replaces the previous one and
        // only the last row stays visible. The sound and vibration still run once per row.
        mNotificationManager.notify(notifType, 0, mBuilder.build());

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        r.play();

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(1000);
    }

    private List<NotifToko> getNotifRecord(Context context){

        SeltedorListNotifToko dbHelper = new SeltedorListNotifToko(context);
        List<NotifToko> rowItems = dbHelper.getAllRecord();

        return rowItems;
    }

    private void truncateRecord(Context context){

        SeltedorListNotifToko dbHelper = new SeltedorListNotifToko(context);
        dbHelper.truncateTable();
    }
}
