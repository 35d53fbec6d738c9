/*
 * Runs the web-service calls against the local ShopWebService and checks what they report to a
 * UiHandler, what they leave in TokenStorage, and how the loading dialog behaves. setUp points the
 * calls at the service and stores a user id and token; each test starts calls with execute or
 * executeTask and then uses finishCalls to drain AsyncTask's serial executor and the main looper
 * before asserting. Because the calls share that serial executor, they finish in the order they
 * were started, which lets the tests read reports by position.
 */
package seltedor.seatech.customproject;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import seltedor.seatech.customproject.storage.TokenStorage;
import seltedor.seatech.customproject.storage.UserStorage;
import seltedor.seatech.customproject.transport.HTTPDeleteToken;
import seltedor.seatech.customproject.transport.HTTPNotificationPull;
import seltedor.seatech.customproject.transport.HTTPSendToken;
import seltedor.seatech.customproject.transport.HTTPTransportGCM;
import seltedor.seatech.customproject.transport.HTTPTransportVerifyPhone;
import seltedor.seatech.customproject.transport.HttpTransport;
import seltedor.seatech.customproject.transport.ServerException;
import seltedor.seatech.customproject.transport.UiHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seltedor.seatech.customproject.TestSupport.app;
import static seltedor.seatech.customproject.TestSupport.finishCalls;

/** The web-service calls, their errors, and the loading dialog that can cancel them. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    /** What a call reported, after its start. */
    private final List<Object> reports = new ArrayList<>();
    /**
     * Start reports are skipped, so each finished call adds exactly two entries, type then
     * message. The call started n-th (from 0) therefore sits at index 2n, and its message at 2n+1.
     */
    private final UiHandler recorder = new UiHandler() {
        @Override
        public void onChange(Type type, Object message) {
            if (type != Type.start) {
                reports.add(type);
                reports.add(message);
            }
        }
    };

    /**
     * The web-service root comes from the ws.root property, and the test that changes it sees its
     * calls go to the new address, so the property is set before each test.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.useWebService();
        UserStorage.getStorage(app()).setUserID("11");
        TokenStorage.getStorage(app()).setRegisId("token-11");
    }

    @Test
    public void callsPostTheirFormAndReportSuccess() throws Exception {
        new HTTPSendToken(app(), recorder).execute();
        finishCalls();
        // A successful send marks the token as registered with "1", and the later delete clears it
        // back to "".
        assertEquals("1", TokenStorage.getStorage(app()).getHasregister());

        new HTTPDeleteToken(app(), recorder).execute();
        finishCalls();
        assertEquals("", TokenStorage.getStorage(app()).getHasregister());

        new HTTPTransportGCM(app(), "device-11", recorder).execute();
        // With the two earlier calls already drained, these are the third and fourth reports
        // (indices 4 to 7). Their messages differ in type: the GCM call reports the raw body as
        // bytes, the pull reports parsed JSON.
        new HTTPNotificationPull("11", null).execute(app(), recorder);
        finishCalls();
        assertEquals(UiHandler.Type.success, reports.get(0));
        assertEquals("1", reports.get(1));
        assertEquals(UiHandler.Type.success, reports.get(4));
        assertEquals(1, new JSONObject(new String((byte[]) reports.get(5))).getInt("status"));
        // The service counts "notif" posts per user id, so the first pull for user 11 answers
        // jumlah 1.
        assertEquals(1, ((JSONObject) reports.get(7)).getJSONObject("data").getInt("jumlah"));
    }

    @Test
    public void refusalAndUnreachableServerReportErrors() throws Exception {
        // The service refuses a phone number that is not all digits with status 0 and a message.
        // The call reports that as an error whose ServerException carries the message.
        new HTTPTransportVerifyPhone(app(), "not a number", recorder).execute();
        finishCalls();
        assertEquals(UiHandler.Type.error, reports.get(0));
        assertTrue(reports.get(1) instanceof ServerException);
        assertEquals("Mohon isi nomor telepon Anda yang valid", ((Exception) reports.get(1)).getMessage());

        // Nothing normally listens on loopback port 1, so the post cannot connect and the call
        // reports ERROR_CONNECTION. The property is process-wide, so it stays changed for any
        // later call in this test.
        System.setProperty("ws.root", "http://127.0.0.1:1/ws");
        new HTTPSendToken(app(), recorder).execute();
        finishCalls();
        assertEquals(UiHandler.Type.error, reports.get(2));
        assertEquals(HttpTransport.ERROR_CONNECTION, ((Exception) reports.get(3)).getMessage());
        // A failed send leaves the token unmarked.
        assertEquals("", TokenStorage.getStorage(app()).getHasregister());
    }

    @Test
    public void loadingDialogShowsWhileCallRunsAndCancellingItCancelsTheCall() throws Exception {
        Activity screen = Robolectric.setupActivity(Activity.class);
        final CountDownLatch hold = new CountDownLatch(1);
        // The latch holds a task on AsyncTask's serial executor, so the send queued behind it
        // cannot run before the dialog is cancelled.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        AsyncTask<?, ?, ?> call = new HTTPSendToken(screen, recorder).executeTask(true);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());

        // The cancel is made first and the main looper run so the dialog's cancel handling takes
        // effect. Only then is the latch released, so the queued call starts already cancelled.
        loading.cancel();
        shadowOf(screen.getMainLooper()).idle();
        hold.countDown();
        finishCalls();
        assertTrue(call.isCancelled());
        // A cancelled call reports cancel as its first report after start, and it leaves the token
        // unmarked.
        assertEquals(UiHandler.Type.cancel, reports.get(0));
        assertEquals("", TokenStorage.getStorage(app()).getHasregister());
    }

    @Test
    public void loadingDialogClosesWhenTheCallEnds() throws Exception {
        Activity screen = Robolectric.setupActivity(Activity.class);
        new HTTPSendToken(screen, recorder).executeTask(false);
        finishCalls();
        // After the call ends the dialog is no longer showing, and the token is marked sent.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1", TokenStorage.getStorage(app()).getHasregister());
    }
}
