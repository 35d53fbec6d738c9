/*
 * Schedules one delayed broadcast to NotificationAlarmReceiver when the first pending shop notice
 * is recorded. It is started with a shop name extra and reads the notice table. It sets an
 * RTC_WAKEUP alarm 50 minutes ahead only when that shop's count and the table's row count are both
 * at most one, and then stops itself.
 */
package seltedor.seatech.customproject.fcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import seltedor.seatech.customproject.model.NotifToko;
import seltedor.seatech.customproject.sql.SeltedorListNotifToko;

import java.util.Calendar;

public class AlarmServiceCount extends Service {

    public static final String service_name = "alarm_service";

    AlarmManager am;
    public static final String EXTRA_SHOP = "shop_name";

    private final int DELAY_TIMER_MINUTES = 50;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String shop_name = intent.getStringExtra(EXTRA_SHOP);

        SeltedorListNotifToko dbHelper = new SeltedorListNotifToko(this.getApplicationContext());
        long countdb = dbHelper.getDbCount();
        NotifToko notifItem = null;

        if (shop_name != null) {
            notifItem = dbHelper.getRecord(shop_name);
            // Only the first notice in an empty table schedules the alarm. Later notices raise the
            // counts above one and leave the alarm time already set unchanged. getRecord must
            // return a row for shop_name, because notifItem is read here without a check.
            if(notifItem.count<=1 && countdb<=1){
                createOrUpdateAlarm();
            }
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed, so
        // each run handles exactly one start intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void createOrUpdateAlarm(){
        Intent intentNotif = new Intent(this.getApplicationContext(), NotificationAlarmReceiver.class);

        // Request code 0 with the same target makes every call resolve to one PendingIntent, so
        // setting it again replaces the pending alarm instead of adding a second one.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this.getApplicationContext(),
                0, intentNotif, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, DELAY_TIMER_MINUTES);

        if (am == null) {
            am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), contentIntent);
    }
}
