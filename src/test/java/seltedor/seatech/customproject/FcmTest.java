package seltedor.seatech.customproject;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import seltedor.seatech.customproject.fcm.AlarmServiceCount;
import seltedor.seatech.customproject.fcm.NotificationAlarmReceiver;
import seltedor.seatech.customproject.fcm.fcmIntentService;
import seltedor.seatech.customproject.fcm.handleFcmService;
import seltedor.seatech.customproject.model.NotifToko;
import seltedor.seatech.customproject.sql.SeltedorListNotifToko;
import seltedor.seatech.customproject.storage.NotificationStorage;
import seltedor.seatech.customproject.storage.TokenStorage;
import seltedor.seatech.customproject.storage.UserStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seltedor.seatech.customproject.TestSupport.app;

/** FCM pushes, the token refresh, and the product summary they queue. */
@RunWith(RobolectricTestRunner.class)
public class FcmTest {

    private NotificationManager notifications;

    @Before
    public void setUp() {
        UserStorage.getStorage(app()).setUserID("7");
        TestSupport.installBadgeLauncher();
        TestSupport.installNotificationSound();
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the intent handleFcmService receives, with each field as a string extra and data as a
     * JSON string; a null userId leaves the user_id extra out instead of setting it empty.
     */
    private void push(String type, String userId, String shopId, String data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "server").putExtra("type", type).putExtra("shop_id", shopId)
                .putExtra("title", "Produk baru").putExtra("desc", "Lihat sekarang").putExtra("data", data);
        if (userId != null) intent.putExtra("user_id", userId);
        Robolectric.buildService(handleFcmService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messageForThisUserPostsTaggedNotificationAndRaisesBadge() {
        push("2", "7", "1", "{\"id_pengirim\":\"3\",\"id_tujuan\":\"7\"}");

        // The tag joins the sender and recipient ids from data, so id_pengirim "3" and id_tujuan
        // "7" give "senderid37", and tapping the notification opens WebViewActivity.
        Notification posted = shadowOf(notifications).getNotification("senderid37", 0);
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("1", NotificationStorage.getStorage(app()).getismessageexist());
        assertEquals("1", UserStorage.getStorage(app()).getNotifcount());
        assertEquals(1, TestSupport.lastBadge());
    }

    @Test
    public void eachTypeIsTaggedByItsIdAndOthersGoUntagged() {
        // Type 3 is tagged "order" plus order_id, type 4 "konfirmbeli" plus order_id, and the
        // unknown type 99 is posted with a null tag; the badge counts all three posts.
        push("3", "7", "1", "{\"order_id\":\"55\"}");
        push("4", "7", "1", "{\"order_id\":\"56\"}");
        push("99", "7", "", "{\"push_id\":\"9\"}");

        assertNotNull(shadowOf(notifications).getNotification("order55", 0));
        assertNotNull(shadowOf(notifications).getNotification("konfirmbeli56", 0));
        assertNotNull(shadowOf(notifications).getNotification(null, 0));
        assertEquals(3, TestSupport.lastBadge());
    }

    @Test
    public void messagesForAnotherUserOrShopAreDroppedAndOnesWithoutUserArePosted() {
        // User 8 is not the signed-in user 7 and shop 2 is not the shop the other pushes use, so
        // both are dropped before any post or count change.
        push("2", "8", "1", "{\"id_pengirim\":\"3\",\"id_tujuan\":\"8\"}");
        push("2", "7", "2", "{\"id_pengirim\":\"3\",\"id_tujuan\":\"7\"}");

        assertEquals(0, shadowOf(notifications).size());
        assertEquals("0", UserStorage.getStorage(app()).getNotifcount());

        push("3", null, "1", "{\"order_id\":\"704\"}");
        assertNotNull(shadowOf(notifications).getNotification("order704", 0));
        assertEquals(1, TestSupport.lastBadge());
    }

    @Test
    public void newProductIsQueuedForTheSummaryAndArmsOneAlarm() {
        // Type 1 posts nothing at once: the product is counted in the database queue under the
        // shop name "Custom Shop" and AlarmServiceCount is started for that shop.
        push("1", "7", "1", "{\"item_id\":\"42\"}");

        assertEquals(0, shadowOf(notifications).size());
        NotifToko queued = new SeltedorListNotifToko(app()).getRecord("Custom Shop");
        assertEquals(1, queued.count);
        Intent alarmService = shadowOf((Application) app()).getNextStartedService();
        assertEquals("Custom Shop", alarmService.getStringExtra(AlarmServiceCount.EXTRA_SHOP));

        long before = System.currentTimeMillis();
        Robolectric.buildService(AlarmServiceCount.class, alarmService).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        long fires = alarms.getNextScheduledAlarm().triggerAtTime;
        // The alarm lands about 50 minutes ahead, 50 × 60000 = 3,000,000 ms past the time read
        // before the service ran and no later than that span past the time read after it.
        assertTrue(fires >= before + 50 * 60000 && fires <= System.currentTimeMillis() + 50 * 60000);

        // After a second product push, a second start of the service schedules no further alarm;
        // the list is cleared first so only new scheduling would show.
        push("1", "7", "1", "{\"item_id\":\"43\"}");
        alarms.getScheduledAlarms().clear();
        Robolectric.buildService(AlarmServiceCount.class, alarmService).create().startCommand(0, 2);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmPostsEachShopsProductCountAndEmptiesTheQueue() {
        SeltedorListNotifToko queue = new SeltedorListNotifToko(app());
        queue.open();
        // Two createOrUpdate calls for the same shop add to one record, so the alarm posts one
        // "produk" notification reading "Toko A telah menambah 2 produk" and then empties the
        // table.
        queue.createOrUpdate("Toko A", "Produk baru", "Lihat sekarang");
        queue.createOrUpdate("Toko A", "Produk baru", "Lihat sekarang");

        new NotificationAlarmReceiver().onReceive(app(), new Intent(app(), NotificationAlarmReceiver.class));

        Notification posted = shadowOf(notifications).getNotification("produk", 0);
        assertEquals("Toko A telah menambah 2 produk", shadowOf(posted).getContentText().toString());
        assertEquals(0, queue.getDbCount());
    }

    @Test
    public void tokenRefreshStoresTheTokenAsNotYetSent() {
        // hasRegister "1" stands for a token already sent; the refresh stores the new token and
        // clears the flag, the state in which WebViewActivity sends it again.
        TokenStorage.getStorage(app()).setHasRegister("1");
        Robolectric.buildService(fcmIntentService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);

        assertEquals(FirebaseInstanceId.getInstance().getToken(), TokenStorage.getStorage(app()).getRegisId());
        assertEquals("", TokenStorage.getStorage(app()).getHasregister());
    }
}
