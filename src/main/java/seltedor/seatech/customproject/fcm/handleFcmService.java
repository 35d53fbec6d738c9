/*
 * Receives Firebase data messages, drops those meant for another user or shop, and turns the rest
 * into app notifications. onMessageReceived checks the payload's user_id and shop_id against the
 * stored user and the shop_id resource. createNotification then raises the badge count, parses the
 * data for each type, and builds a notification that opens WebViewActivity. Type 1 posts nothing
 * directly: it records the notice in SQLite and starts AlarmServiceCount, whose alarm later lets
 * NotificationAlarmReceiver show the batched notices.
 */
package seltedor.seatech.customproject.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import seltedor.seatech.customproject.R;
import seltedor.seatech.customproject.WebViewActivity;
import me.leolin.shortcutbadger.ShortcutBadger;
import seltedor.seatech.customproject.sql.SeltedorListNotifToko;
import seltedor.seatech.customproject.storage.NotificationStorage;
import seltedor.seatech.customproject.storage.UserStorage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class handleFcmService extends FirebaseMessagingService {

    private static String TAG = "testfcm";

    /**
     * These fields are overwritten per message. If a parse fails, the value from an earlier
     * message stays and can end up in the notification tag.
     */
    private String userID, shopID, type, title, description, productID, orderID, senderID, receiverID,
            imgURL, pushID;
    private JSONObject data;
    private NotificationManager mNotificationManager;

    public handleFcmService(){}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(TAG, "From: " + remoteMessage.getFrom());

        if (remoteMessage != null) {
            if (remoteMessage.getNotification() != null) {
                Log.e(TAG, "Notification Body: "
                        + remoteMessage.getNotification().getBody());
            }
            if (remoteMessage.getData().size() > 0) {
                Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

                try {

                    // getData() is a string map, so the nested "data" field arrives as a JSON
                    // string and is parsed again in createNotification.
                    JSONObject jsonGetData = new JSONObject(remoteMessage.getData());
                    String userid = UserStorage.getStorage(this).getUserID();
                    String shopid = this.getResources().getString(R.string.shop_id);
                    // The null fallback turns a missing user_id into null, which skips the user
                    // check. A missing shop_id becomes "" instead, which skips the shop check.
                    userID = jsonGetData.optString("user_id", null);
                    shopID = jsonGetData.optString("shop_id");

                    // Comparisons ignore case. For example, stored user "7" with payload user_id
                    // "8" drops the message. A payload with no user_id whose shop_id is empty or
                    // equals the resource is shown.
                    if (userid != null && userID !=null && !userID.equalsIgnoreCase(userid)) {
                        Log.d("testfcm","User id beda");
                    } else if (!shopID.equalsIgnoreCase("") && shopid != null && shopID!=null
                            && !shopID.equalsIgnoreCase(shopid)) {
                        Log.d("testfcm","Shop id beda");
                    }
                    else {
                        createNotification(jsonGetData);
                    }

                } catch (Exception e) {
                    // Any failure here or in createNotification is only logged, and nothing is
                    // posted for that message.
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            }
        }
    }

    private void createNotification(JSONObject jsonObject){

        Intent intent;

        // A missing key gives "", so a message without "type" is posted like an unknown type.
        type = jsonObject.optString("type");
        title = jsonObject.optString("title");
        description = jsonObject.optString("desc");

        // The badge count is kept as a string: a stored "4" becomes "5", and the launcher badge
        // shows 5. It rises for every type, including type 1, which posts nothing here. A
        // non-numeric stored value throws, and the outer catch logs it.
        int notifcount = Integer.parseInt(UserStorage.getStorage(this).getNotifcount());
        UserStorage.getStorage(this).setNotifcount(String.valueOf(notifcount+1));
        ShortcutBadger.applyCount(this, notifcount+1);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String notifTag = null;
        //notify new product
        if(type.equals("1")){
            try {
                String datastr = jsonObject.getString("data");
                JSONObject obj = new JSONObject(datastr);
                productID = obj.getString("item_id");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.getMessage());
            }
            // For type 1 the tag is only logged, because the notify below is skipped for this
            // type.
            notifTag = "product"+productID;

            Log.d("testfcm","product " + notifTag);

            intent = new Intent(this, WebViewActivity.class);
            // Every new-product message uses the app name as its shop name, the same key
            // AlarmServiceCount passes to getRecord.
            String shop_name = this.getResources().getString(R.string.app_name);

            SeltedorListNotifToko sqlHelp = new SeltedorListNotifToko(this);
            sqlHelp.open();
            sqlHelp.createOrUpdate(shop_name, title, description);

            //new shop update alarm count service start
            if (!checkService()) {
                // The start is skipped while an instance is still listed as running. The service
                // itself decides from the row counts whether to set the alarm.
                Intent alarmIntent = new Intent(this, AlarmServiceCount.class);
                alarmIntent.putExtra(AlarmServiceCount.EXTRA_SHOP, shop_name);
                this.startService(alarmIntent);
            }
        }
        //message notification
        else if(type.equals("2")){

            try {
                String datastr = jsonObject.getString("data");
                JSONObject obj = new JSONObject(datastr);
                senderID = obj.getString("id_pengirim");
                receiverID = obj.getString("id_tujuan");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.getMessage());
            }
            // For example, id_pengirim "12" and id_tujuan "34" give "senderid1234". A later
            // message for the same pair replaces that notification.
            notifTag = "senderid" + senderID+receiverID;

            Log.d("testfcm","message " + notifTag);

            NotificationStorage.getStorage(this).setismessageexist("1");

            intent = new Intent(this, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        //order notification
        else if(type.equals("3")){

            try {
                String datastr = jsonObject.getString("data");
                JSONObject obj = new JSONObject(datastr);
                orderID = obj.getString("order_id");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.getMessage());
            }
            notifTag = "order" + orderID;

            Log.d("testfcm","order " + notifTag);

            intent = new Intent(this, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else if (type.equals("4")){

            try {
                String datastr = jsonObject.getString("data");
                JSONObject obj = new JSONObject(datastr);
                orderID = obj.getString("order_id");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.getMessage());
            }
            // Uses the same order_id as type 3 but with a different prefix, so both notices for
            // one order can be shown side by side.
            notifTag = "konfirmbeli" + orderID;

            Log.d("testfcm","konfirmbeli " + notifTag);

            intent = new Intent(this, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else if(type.equals("99")){

            // notifTag stays null here and in the final else branch. These messages therefore
            // share a null tag with id 0, and each one replaces the previous one.
            try {
                String datastr = jsonObject.getString("data");
                JSONObject obj = new JSONObject(datastr);
                pushID = obj.getString("push_id");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "Exception: " + e.getMessage());
            }

            Log.d("testfcm","admin ");

            intent = new Intent(this, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else {

            Log.d("testfcm","else ");

            intent = new Intent(this, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The title is always the app name and the body is the desc field. The payload title is
        // only written to the type 1 notice row.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(this.getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setContentText(description);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) mBuilder.setSmallIcon(R.drawable.whiteicon_72);
        else mBuilder.setSmallIcon(R.drawable.whiteicon_72);

        if(intent !=null) mBuilder.setContentIntent(contentIntent);

        // Type 1 is left out because NotificationAlarmReceiver shows it later from the stored
        // rows.
        if(!type.equals("1")) {
            mNotificationManager.notify(notifTag, 0, mBuilder.build());

            // Sound and vibration errors are handled here, after the notification is already
            // posted, so they never reach the outer handler.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();

                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                v.vibrate(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares each running service's class name with that of AlarmServiceCount.
     */
    private boolean checkService() {
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true on the first class-name match. An empty list leaves the result false, so
        // the service gets started.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(AlarmServiceCount.class.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
