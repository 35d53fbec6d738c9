/*
 * Feeds GCM messages through GcmBroadcastReceiver into GcmIntentService while the local web
 * service answers the service's calls. Each push is run to the end before its checks, including
 * the release of the wake lock. The tests check the tagged notifications, the badge taken from the
 * fetched unread count, and that a push for another user is dropped.
 */
package seltedor.seatech.customproject;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import seltedor.seatech.customproject.gcm.GcmBroadcastReceiver;
import seltedor.seatech.customproject.gcm.GcmIntentService;
import seltedor.seatech.customproject.storage.UserStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static seltedor.seatech.customproject.TestSupport.app;
import static seltedor.seatech.customproject.TestSupport.finishCalls;

/** GCM pushes: the receiver hands them to the service, which pulls the unread count and posts. */
@RunWith(RobolectricTestRunner.class)
public class GcmTest {

    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.useWebService();
        TestSupport.installBadgeLauncher();
        TestSupport.installNotificationSound();
        UserStorage.getStorage(app()).setUserID("gcm-7");
        notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs one push end to end: the receiver must start GcmIntentService, the service handles the
     * intent synchronously, the wake lock it started under must be released, and finishCalls lets
     * pending web calls end before the checks.
     */
    private void push(String userId, int type, String data) throws Exception {
        // The whole push travels as one JSON string in the message extra with data spliced in as a
        // nested object, so push("gcm-7", 3, ...) yields "user_id":"gcm-7","type":3 and
        // "data":{"order_id":"55"}.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message",
                "{\"user_id\":\"" + userId + "\",\"shop_id\":\"1\",\"type\":" + type
                        + ",\"title\":\"Pesanan\",\"desc\":\"Pesanan baru\",\"data\":" + data + "}");
        new GcmBroadcastReceiver().onReceive(app(), message);
        Intent started = shadowOf((Application) app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        finishCalls();
    }

    @Test
    public void pushPullsTheUnreadCountForTheBadgeAndPostsTaggedNotification() throws Exception {
        push("gcm-7", 3, "{\"order_id\":\"55\"}");
        assertNotNull(shadowOf(notifications).getNotification("order55", 0));
        assertEquals(1, TestSupport.lastBadge());

        // Unlike the FCM path, a type 1 push here is posted at once, tagged "product" plus
        // item_id, and the badge rises to 2 from the fetched count.
        push("gcm-7", 1, "{\"item_id\":\"42\"}");
        assertNotNull(shadowOf(notifications).getNotification("product42", 0));
        assertEquals(2, TestSupport.lastBadge());
    }

    @Test
    public void pushForAnotherUserIsDropped() throws Exception {
        push("gcm-8", 3, "{\"order_id\":\"55\"}");
        assertEquals(0, shadowOf(notifications).size());
        // A dropped push posts nothing and leaves lastBadge at -1, where a delivered one sets it
        // to 1.
        assertEquals(-1, TestSupport.lastBadge());
    }
}
