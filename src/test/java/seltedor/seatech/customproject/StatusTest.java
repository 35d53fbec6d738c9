/*
 * Checks the splash screen's routing and the status check that SMValidationEngine runs. Answers
 * are either planted in the engine's preferences file or served by a local status server, and each
 * test follows the dialogs a status value leads to. Status 2 blocks with Refresh/Cancel or Exit, 3
 * forces an update, 4 offers one, and the background fetch posts the app name and version through
 * SMValidationService.
 */
package seltedor.seatech.customproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import seltedor.seatech.customproject.activity.SplashActivity;
import seltedor.seatech.customproject.activity.VerifyCodeActivity;
import seltedor.seatech.customproject.activity.VerifyPhoneActivity;
import seltedor.seatech.customproject.storage.NotificationStorage;
import seltedor.seatech.customproject.storage.StatusStorage;
import seltedor.seatech.customproject.validation.SMValidationEngine;
import seltedor.seatech.customproject.validation.SMValidationService;
import seltedor.seatech.customproject.validation.SampleValidationModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seltedor.seatech.customproject.TestSupport.app;
import static seltedor.seatech.customproject.TestSupport.finishCalls;

/** Start and routing, the status gate on a stored status, and the background status fetch. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    /**
     * The engine's cached answer lives in this preferences file, named after the app, under the
     * key "data"; commit writes it synchronously so the next launch reads it.
     */
    private static final String STATUS_FILE = "sm_validation:Custom Shop";

    private static void storeStatus(String answer) {
        app().getSharedPreferences(STATUS_FILE, Context.MODE_PRIVATE).edit().putString("data", answer).commit();
    }

    /**
     * setClass aims any given intent, whatever its action or data, at SplashActivity.
     */
    private static SplashActivity launch(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent.setClass(app(), SplashActivity.class))
                .setup().get();
    }

    /**
     * Two seconds of main-looper time let the splash's delayed step run; null means it started no
     * screen.
     */
    private static Class<?> screenAfterSplash() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf((Application) app()).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    /**
     * Checks the dialog's button labels; a null positive skips that check for dialogs with only a
     * negative button.
     */
    private static AlertDialog dialog(String positive, String negative) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(negative, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        if (positive != null) {
            assertEquals(positive, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        }
        return dialog;
    }

    /**
     * Idling after the click runs the work the button posts, such as finishing or starting a
     * screen.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashFetchesStatusAndRoutesByStoredState() throws Exception {
        // With no status stored, the launch starts SMValidationService and routes to the phone
        // screen; the stored StatusStorage value then picks VerifyCodeActivity or WebViewActivity.
        launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(SMValidationService.class.getName(),
                shadowOf((Application) app()).getNextStartedService().getComponent().getClassName());
        assertEquals(VerifyPhoneActivity.class, screenAfterSplash());

        StatusStorage.getStorage(app()).setStatus(StatusStorage.STATUS_VERIFY_CODE);
        launch(new Intent());
        assertEquals(VerifyCodeActivity.class, screenAfterSplash());

        StatusStorage.getStorage(app()).setStatus(StatusStorage.STATUS_ACTIVE);
        launch(new Intent());
        assertEquals(WebViewActivity.class, screenAfterSplash());
    }

    private static void checkAgainst(Activity screen, String answer) throws Exception {
        // The engine is pointed at a status server serving the given answer, with status 2 already
        // stored, and the listener shows the engine's notification once validation is done.
        final String url = TestSupport.statusServer(answer);
        storeStatus("{\"status\":2}");
        new SMValidationEngine(screen).validate(new SampleValidationModel(screen) {
            @Override
            protected String getUrl() {
                return url;
            }
        }, new SMValidationEngine.ValidationListener() {
            @Override
            public void doneValidating(SMValidationEngine engine) {
                engine.showNotification();
            }

            @Override
            public void onFinish(SMValidationEngine engine) {
            }
        });
        finishCalls();
    }

    @Test
    public void invitationLinkKeepsItsThirdPathSegmentAndAShorterLinkStillStarts() throws Exception {
        // The path /invite/join/AB12 has the segments invite, join and AB12, and only the third is
        // stored; /invite has a single segment and the splash still routes on.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/invite/join/AB12")));
        assertEquals("AB12", NotificationStorage.getStorage(app()).getPendingInvitation());
        assertEquals(VerifyPhoneActivity.class, screenAfterSplash());

        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/invite")));
        assertEquals(VerifyPhoneActivity.class, screenAfterSplash());
    }

    @Test
    public void inactiveRefetchesAndAFailedFetchOffersRefreshOrCancel() throws Exception {
        // A stored status 2 makes the splash fetch again; once the call ends its first dialog is
        // no longer showing, and the failed fetch brings up a Refresh/Cancel dialog.
        storeStatus("{\"status\":2}");
        SplashActivity splash = launch(new Intent());
        finishCalls();
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        click(dialog("Refresh", "Cancel"), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.isFinishing());
        assertNull(screenAfterSplash());
    }

    @Test
    public void inactiveAnswerShowsNotAllowedAndExitCloses() throws Exception {
        Activity screen = Robolectric.setupActivity(Activity.class);
        checkAgainst(screen, "{\"status\":2,\"message\":\"Tidak diizinkan\"}");

        // A status 2 answer shows its message with only an Exit button, and Exit finishes the
        // activity that ran the check.
        AlertDialog dialog = dialog(null, "Exit");
        assertEquals("Tidak diizinkan", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void answerWithoutStatusStillEndsTheCheck() throws Exception {
        // An answer with no status field still ends the check, and its message is shown.
        checkAgainst(Robolectric.setupActivity(Activity.class), "{\"message\":\"Coba lagi\"}");
        assertEquals("Coba lagi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void forceUpdateOffersUpdateOrExit() throws Exception {
        storeStatus("{\"status\":3,\"message\":\"Versi baru\",\"link\":\"https://shop.example/app\"}");
        SplashActivity splash = launch(new Intent());

        // Update opens the stored link in a browser intent and finishes the splash.
        click(dialog("Update", "Exit"), AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/app", browser.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void forceUpdateComparesVersionsByNumber() {
        // The stored version "10" is higher than the app's "9" only by number, since as text "9"
        // sorts after "10"; validate is called with a null listener and still sets the status.
        storeStatus("{\"status\":3,\"curr ver\":\"10\"}");
        SMValidationEngine engine = new SMValidationEngine(app());
        engine.validate(new SampleValidationModel(app()) {
            @Override
            protected String getVersion() {
                return "9";
            }
        }, null);
        assertEquals(SMValidationEngine.APP_FORCE_UPDATE, engine.getValidationStatus());
    }

    @Test
    public void optionalUpdateOffersYesOrNoAndGoesOn() throws Exception {
        storeStatus("{\"status\":4,\"message\":\"Ada versi baru\",\"link\":\"https://shop.example/app\"}");
        launch(new Intent());

        // Declining an optional update lets the splash go on to the phone screen.
        click(dialog("Yes", "No"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(VerifyPhoneActivity.class, screenAfterSplash());
    }

    @Test
    public void backgroundFetchPostsAppAndVersionAndStoresTheAnswer() throws Exception {
        final String url = TestSupport.statusServer("{\"status\":1}");
        // requestFetchInBackground starts SMValidationService, and handleIntent then runs it
        // synchronously so the posted form and the stored answer can be checked.
        SMValidationEngine.requestFetchInBackground(app(), new SampleValidationModel(app()) {
            @Override
            protected String getUrl() {
                return url;
            }
        });
        Intent started = shadowOf((Application) app()).getNextStartedService();
        Robolectric.buildIntentService(SMValidationService.class, started).handleIntent();

        // The form is URL-encoded, so the app name "Custom Shop" arrives as "Custom+Shop", and the
        // answer is stored verbatim under "data".
        assertTrue(TestSupport.lastForm.contains("appname=Custom+Shop"));
        assertTrue(TestSupport.lastForm.contains("ver=1"));
        assertEquals("{\"status\":1}",
                app().getSharedPreferences(STATUS_FILE, Context.MODE_PRIVATE).getString("data", null));
    }
}
