/*
 * Shows the splash layout, runs an SMValidationEngine check with a SampleValidationModel, then
 * routes the user to the screen that matches their stored registration status. The validation
 * listener does the work: doneValidating shows the engine's notification and asks for a background
 * fetch, while onFinish saves any invitation found in the launch URI and, after a two-second
 * delay, calls goToMain and closes the splash. goToMain is static and takes any Activity, so other
 * screens can use the same status-based routing.
 */
package seltedor.seatech.customproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import seltedor.seatech.customproject.R;
import seltedor.seatech.customproject.WebViewActivity;
import seltedor.seatech.customproject.misc.Utils;
import seltedor.seatech.customproject.storage.NotificationStorage;
import seltedor.seatech.customproject.storage.StatusStorage;
import seltedor.seatech.customproject.validation.SMValidationEngine;
import seltedor.seatech.customproject.validation.SampleValidationModel;

import java.util.List;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Validation starts as soon as the layout is set, so the splash stays on screen while the
        // engine works.
        handleCompletion();
    }

    private void handleCompletion(){
        Log.d("vers", "start");
        final SMValidationEngine engine = new SMValidationEngine(this);
        engine.validate(new SampleValidationModel(this), new SMValidationEngine.ValidationListener() {
            @Override
            public void doneValidating(SMValidationEngine engine) {
                engine.showNotification();

                // The background fetch gets a fresh model built on the application context rather
                // than this activity, because the application context outlives the splash screen.
                SMValidationEngine.requestFetchInBackground(getApplicationContext(), new SampleValidationModel(getApplicationContext()));
            }

            @Override
            public void onFinish(SMValidationEngine engine) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    List<String> pathSegments = uri.getPathSegments();
                    // Only URIs with more than two path segments carry an invitation, and the
                    // third segment is stored. For example, a path of /a/b/XYZ gives [a, b, XYZ],
                    // so XYZ is saved as pending. Shorter paths are ignored.
                    if (pathSegments.size() > 2) {
                        NotificationStorage.getStorage(SplashActivity.this).setPendingInvitation(pathSegments.get(2));
                    }
                }
                //push to main activity
                Handler handler = new Handler();
                // The 2000 ms delay keeps the splash visible. Calling finish() after starting the
                // next screen removes the splash from the back stack, so pressing back does not
                // return to it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.goToMain(SplashActivity.this);
                        finish();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Any status other than active or verify-code, including one never set, leads to phone entry.
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above the target if it is already in the task.
     */
    public static void goToMain(Activity activity) {
        Intent intent;
        // status 1: logged in, status 2: waiting for code verification
        if (StatusStorage.getStorage(activity).getStatus() == StatusStorage.STATUS_ACTIVE) {
            Utils.showLog(activity, "User Logged");
            intent = new Intent(activity, WebViewActivity.class);
        } else if (StatusStorage.getStorage(activity).getStatus() == StatusStorage.STATUS_VERIFY_CODE) {
            intent = new Intent(activity, VerifyCodeActivity.class);
        } else {
            intent = new Intent(activity, VerifyPhoneActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
