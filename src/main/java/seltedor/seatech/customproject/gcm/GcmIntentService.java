/*
 * Handles incoming GCM intents: the JSON in the "message" extra is parsed into a
 * SeltedorPushNotification and dropped if its user or shop ID differs from this device's. Accepted
 * pushes play the default notification sound, vibrate, then go to sendNotification, which runs an
 * HTTPNotificationPull for the stored user ID. On a success callback it sets the launcher badge
 * from the response and posts a system notification whose tag depends on the push type. Every path
 * ends with GcmBroadcastReceiver.completeWakefulIntent, so the receiver's wake lock is released
 * whether or not a notification was shown.
 */
package seltedor.seatech.customproject.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import seltedor.seatech.customproject.R;
import seltedor.seatech.customproject.WebViewActivity;
import seltedor.seatech.customproject.misc.SeltedorPushNotification;
import me.leolin.shortcutbadger.ShortcutBadger;
import seltedor.seatech.customproject.storage.NotificationStorage;
import seltedor.seatech.customproject.storage.UserStorage;
import seltedor.seatech.customproject.transport.HTTPNotificationPull;
import seltedor.seatech.customproject.transport.UiHandler;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {
	private static final String TAG = "GCMIntentService";
	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		Log.d("Type GCM", messageType);

		if (!extras.isEmpty()
				&& GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
			
			String message = extras.getString("message");
			if(message != null){
				Log.i(TAG, "Received: " + message);
				SeltedorPushNotification notif = new Gson().fromJson(message, SeltedorPushNotification.class);
				
				// Both ID checks below compare case-insensitively and are skipped when either side
				// is null, so a push with no user_id or shop_id always passes that check.
				String userid = UserStorage.getStorage(this).getUserID(); 
				String shopid = getResources().getString(R.string.shop_id);
				Log.d("Push kadut", "shop_id = " + shopid);
				// Ignore pushes addressed to another user or another shop
				if((userid != null && notif.userID != null ) && !(notif.userID.equalsIgnoreCase(UserStorage.getStorage(this).getUserID())))
					Log.d("Push kadut","User id beda");
				else
				if((shopid != null && notif.shopID != null ) && !(notif.shopID.equalsIgnoreCase(shopid)))
					Log.d("Push kadut","Shop id beda");
				else{
					// Sound and vibration failures are caught and only printed, so the
					// notification is still sent.
					try {
						 Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
						    r.play();
						    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						    v.vibrate(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					sendNotification(notif);
				}
			}
		}
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	 
    /**
     * Broadcasts the message under the "seltedor_filter" action so a registered receiver in the UI
     * can react.
     */
    static void updateMyActivity(Context context, String message) {
        Intent intent = new Intent("seltedor_filter");
        intent.putExtra("message", message);
        Log.d("Push Marked", "buahahahah");
        context.sendBroadcast(intent);             
    }
    
	/**
	 * The pull request's callback runs the rest; mNotificationManager is assigned there, so it is
	 * set only after a successful pull.
	 */
	private void sendNotification(final SeltedorPushNotification notification) {
  		final Context service = this;
		new HTTPNotificationPull(UserStorage.getStorage(this).getUserID(), null).execute(this,
				new UiHandler() {
					@Override
					public void onChange(Type type, Object message) {
						int jumlah;
						// Only the success callback shows anything; any other type leaves the push
						// without a notification.
						if (type == Type.success) {
							// The badge count comes from data.jumlah in the response; if that
							// lookup fails, only the badge is skipped and the notification below
							// is still built.
							try {
								JSONObject data = (JSONObject) message;
								jumlah = data.getJSONObject("data").getInt("jumlah");
								
								ShortcutBadger.applyCount(service, jumlah);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
							Intent intent;
							PendingIntent contentIntent;
							// Stays null when the type matches none of the four constants, so such
							// pushes are posted without a tag.
							String notifTag = null;
							
							// The type picks which subclass the raw data object is parsed into,
							// and the tag is a prefix plus an ID. For example, type 1 with item_id
							// "42" gives tag "product42". A later push with the same tag replaces
							// that notification, because the id passed to notify is always 0.
							if (notification.type == SeltedorPushNotification.PRODUCT) {
								SeltedorPushNotification.ProductNotification productNotif = (new Gson()).fromJson(notification.data, SeltedorPushNotification.ProductNotification.class);
								notifTag = SeltedorPushNotification.NOTIFICATION_ID_PRODUCT
										+ productNotif.productID ;
								// Unlike the other branches, the product intent gets no
								// FLAG_ACTIVITY_CLEAR_TOP.
								intent = new Intent(service, WebViewActivity.class);
							} else if (notification.type == SeltedorPushNotification.MESSAGE) {
								SeltedorPushNotification.MessageNotification messNotif = (new Gson()).fromJson(notification.data, SeltedorPushNotification.MessageNotification.class);
								notifTag = SeltedorPushNotification.NOTIFICATION_SENDER_ID + messNotif.senderId + messNotif.receiverid;
								// Message pushes also store the flag "1" in NotificationStorage
								// and show a toast, in addition to the notification.
								NotificationStorage.getStorage(GcmIntentService.this).setismessageexist("1");
								
								Toast.makeText(getApplication(), "Ada Message baru. \nSilahkan tekan tombol refresh.",Toast.LENGTH_LONG).show();
								intent = new Intent(service, WebViewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
							} else if (notification.type == SeltedorPushNotification.ORDER) {
								SeltedorPushNotification.OrderNotification orderNotif = (new Gson()).fromJson(notification.data, SeltedorPushNotification.OrderNotification.class);
								notifTag = SeltedorPushNotification.NOTIFICATION_ORDER + orderNotif.orderId ;
								intent = new Intent(service, WebViewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
							}else if (notification.type == SeltedorPushNotification.KONFIRMBELI) {
								SeltedorPushNotification.KonfirmBeliNotification konfirmNotif = (new Gson()).fromJson(notification.data, SeltedorPushNotification.KonfirmBeliNotification.class);
								notifTag = SeltedorPushNotification.NOTIFICATION_BUY_KONFIRMATION + konfirmNotif.orderId ;
								intent = new Intent(service, WebViewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
							} else {
								intent = new Intent(service, WebViewActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
							}
				
							// Request code 0 with FLAG_UPDATE_CURRENT makes every notification
							// reuse one PendingIntent, updated to the latest intent rather than
							// created anew.
							contentIntent = PendingIntent.getActivity(service, 0,
									intent, PendingIntent.FLAG_UPDATE_CURRENT);

							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
									service).setContentTitle(notification.title)
									.setStyle(new NotificationCompat.BigTextStyle()
											.bigText(notification.description))
									.setContentText(notification.description);

							
								mBuilder.setSmallIcon(R.drawable.whiteicon_72);
							if (intent != null) {
								mBuilder.setContentIntent(contentIntent);
							}
							mNotificationManager.notify(notifTag , 0,
									mBuilder.build());
						}
					}
				});

    
	}
}
