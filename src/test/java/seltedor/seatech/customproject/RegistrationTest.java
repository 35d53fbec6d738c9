/*
 * Drives the phone screen and the code screen through their click handlers against the local web
 * service. Each test checks the stored status, phone, code and user id, the screen started next,
 * and the toasts and dialogs shown for bad input. finishCalls after a click lets the web call end
 * before the checks, and one test reads the code from a real SMS broadcast.
 */
package seltedor.seatech.customproject;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import seltedor.seatech.customproject.activity.VerifyCodeActivity;
import seltedor.seatech.customproject.activity.VerifyPhoneActivity;
import seltedor.seatech.customproject.misc.AppConstant;
import seltedor.seatech.customproject.storage.StatusStorage;
import seltedor.seatech.customproject.storage.UserStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static seltedor.seatech.customproject.TestSupport.app;
import static seltedor.seatech.customproject.TestSupport.finishCalls;

/** Phone registration and SMS-code verification against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useWebService();
    }

    /**
     * Picks Indonesia in the country list and idles the looper so the selection's callback fills
     * in the calling code before the number is typed and submitted.
     */
    private VerifyPhoneActivity submitPhone(String number) throws Exception {
        VerifyPhoneActivity screen = Robolectric.setupActivity(VerifyPhoneActivity.class);
        Spinner countries = (Spinner) screen.findViewById(R.id.spinner_country);
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Indonesia".equals(countries.getItemAtPosition(i))) countries.setSelection(i);
        }
        shadowOf(screen.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.et_verify_phone)).setText(number);
        screen.onSubmitClick(null);
        finishCalls();
        return screen;
    }

    /**
     * Submits a valid number to reach the code state, then clears the started activities so a
     * later nextScreen does not return the VerifyCodeActivity the submit started.
     */
    private VerifyCodeActivity codeScreen() throws Exception {
        submitPhone("0812345");
        shadowOf((Application) app()).clearNextStartedActivities();
        return Robolectric.setupActivity(VerifyCodeActivity.class);
    }

    /**
     * Null when nothing was started, otherwise the class the intent targets.
     */
    private static Class<?> nextScreen(android.app.Activity screen) throws Exception {
        Intent next = shadowOf(screen).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    private static void enterCode(VerifyCodeActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_verify_code)).setText(code);
    }

    @Test
    public void submitRegistersNumberWithCallingCodeAndOpensCodeScreen() throws Exception {
        VerifyPhoneActivity screen = submitPhone("0812345");

        // Indonesia's calling code is 62 and the leading zero is cut from the number, so "0812345"
        // becomes "812345" and the stored phone is "62" + "812345" = "62812345".
        assertEquals("62", ((TextView) screen.findViewById(R.id.tv_call_code)).getText().toString());
        assertEquals("812345", ((EditText) screen.findViewById(R.id.et_verify_phone)).getText().toString());
        // Status 2 follows a successful submit, and the code stored with it is four digits.
        assertEquals(2, StatusStorage.getStorage(app()).getStatus());
        assertEquals("62812345", UserStorage.getStorage(app()).getPhone());
        assertTrue(UserStorage.getStorage(app()).getVerifyCode().matches("\\d{4}"));
        assertEquals(VerifyCodeActivity.class, nextScreen(screen));
    }

    @Test
    public void emptyNumberOnlyToasts() throws Exception {
        VerifyPhoneActivity screen = submitPhone("");

        assertEquals(AppConstant.ERROR_PHONE_NUMBER_EMPTY, ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(screen));
    }

    @Test
    public void refusalShowsDialogAndMessage() throws Exception {
        // "12-ab" is refused, so the same error text appears both in tv_message and in a dialog,
        // and the status stays 0.
        VerifyPhoneActivity screen = submitPhone("12-ab");

        String message = ((TextView) screen.findViewById(R.id.tv_message)).getText().toString();
        assertEquals(AppConstant.ERROR_PHONE_NUMBER_INVALID, message);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, StatusStorage.getStorage(app()).getStatus());
        assertNull(nextScreen(screen));
    }

    @Test
    public void rightCodeSignsInAndOpensWebScreen() throws Exception {
        VerifyCodeActivity screen = codeScreen();
        // The hint names the full number with its calling code.
        assertEquals(AppConstant.MESSAGE_CODE_CHECK("62812345"),
                ((TextView) screen.findViewById(R.id.tv_verify_code_hint)).getText().toString());

        // Entering the stored code signs in: status 1, a user id and the registered flag are
        // stored, WebViewActivity starts, and the code screen finishes so Back does not return to
        // it.
        enterCode(screen, UserStorage.getStorage(app()).getVerifyCode());
        screen.onVerifyClick(null);
        finishCalls();

        assertEquals(1, StatusStorage.getStorage(app()).getStatus());
        assertFalse(UserStorage.getStorage(app()).getUserID().isEmpty());
        assertTrue(UserStorage.getStorage(app()).isRegistered());
        assertEquals(WebViewActivity.class, nextScreen(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyOrWrongCodeShowsDialogWithoutCalling() throws Exception {
        VerifyCodeActivity screen = codeScreen();

        // With the field empty the dialog appears at once, before any call is made.
        screen.onVerifyClick(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppConstant.ERROR_CODE_EMPTY, shadowOf(dialog).getMessage().toString());

        // The "x" prefix makes the entry differ from the stored code in every case, and a mismatch
        // keeps status 2.
        enterCode(screen, "x" + UserStorage.getStorage(app()).getVerifyCode());
        screen.onVerifyClick(null);
        finishCalls();
        assertEquals(AppConstant.ERROR_CODE_INVALID,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, StatusStorage.getStorage(app()).getStatus());
        assertNull(nextScreen(screen));
    }

    @Test
    public void resendKeepsTheNewCode() throws Exception {
        VerifyCodeActivity screen = codeScreen();
        String first = UserStorage.getStorage(app()).getVerifyCode();
        String second;
        // The loop repeats until the stored code changes, so the check does not rest on the first
        // resend giving a different code; the new code must then be accepted.
        do {
            screen.onResendCodeClick(null);
            finishCalls();
            second = UserStorage.getStorage(app()).getVerifyCode();
        } while (second.equals(first));
        assertEquals(AppConstant.MESSAGE_CODE_SENT, ShadowToast.getTextOfLatestToast());

        enterCode(screen, second);
        screen.onVerifyClick(null);
        finishCalls();
        assertEquals(WebViewActivity.class, nextScreen(screen));
    }

    @Test
    public void changeNumberGoesBackToPhoneScreen() throws Exception {
        VerifyCodeActivity screen = codeScreen();
        screen.onChangeNumberClick(null);
        assertEquals(VerifyPhoneActivity.class, nextScreen(screen));
    }

    @Test
    public void incomingSmsFillsTheCodeAndVerifies() throws Exception {
        VerifyCodeActivity screen = codeScreen();
        String code = UserStorage.getStorage(app()).getVerifyCode();

        // A real SMS_RECEIVED broadcast reaches the receiver, which keeps only the body's digits,
        // so the text plus the code yields the code itself; it fills the field and verification
        // follows with no click.
        app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {smsDeliverPdu("Kode verifikasi Anda: " + code)})
                .putExtra("format", "3gpp"));
        shadowOf(screen.getMainLooper()).idle();
        assertEquals(code, ((EditText) screen.findViewById(R.id.et_verify_code)).getText().toString());
        finishCalls();
        assertEquals(WebViewActivity.class, nextScreen(screen));
    }

    /** A 3GPP SMS-DELIVER from +6281 with a UCS-2 body. */
    private static byte[] smsDeliverPdu(String body) throws Exception {
        // The body is UCS-2, two bytes per character, and the last header byte is that byte count:
        // the 26-character test body gives 52.
        byte[] text = body.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0, 0x04, 4, (byte) 0x91, 0x26, 0x18, 0, 0x08, 0x62, 0x21, 0x21, 0, 0, 0, 0,
                (byte) text.length});
        pdu.write(text);
        return pdu.toByteArray();
    }
}
