/*
 * Handles Firebase Instance ID token refreshes. Each new token is passed to
 * sendRegistrationToServer, which only logs, and is then saved in TokenStorage as the registration
 * id. Saving it also sets the has-register value to an empty string.
 */
package seltedor.seatech.customproject.fcm;

import android.util.Log;

import seltedor.seatech.customproject.storage.TokenStorage;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class fcmIntentService extends FirebaseInstanceIdService {

    public static final String FCM_SHARED_PREF = "firebase_shared_pref";
    private static String TAG = "testfcm";

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
        storeRegIdInPref(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendToServer");

    }

    private void storeRegIdInPref(String token) {
        Log.e(TAG, "storeToPref");
        TokenStorage.getStorage(getBaseContext())
                .setRegisId(token);
        TokenStorage.getStorage(getBaseContext())
                .setHasRegister("");
    }
}
