/*
 * Second registration step: the user enters a code sent to the phone number held in UserStorage,
 * either by typing it or by having it filled in from an incoming SMS. verify checks the entered
 * code against the expected code from UserStorage, then sends phone, code and referral through
 * HTTPTransportVerifyCode and opens WebViewActivity on success. The resend button asks
 * HTTPTransportVerifyPhone for a new code and re-reads the expected code. The SMS receiver is
 * registered in onCreate and unregistered in onDestroy, and each SMS it reports passes through
 * iSMSHandler, which fills the field and calls verify.
 */
package seltedor.seatech.customproject.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import seltedor.seatech.customproject.R;
import seltedor.seatech.customproject.WebViewActivity;
import seltedor.seatech.customproject.misc.AppConstant;
import seltedor.seatech.customproject.misc.SMSReceiver;
import seltedor.seatech.customproject.misc.Utils;
import seltedor.seatech.customproject.storage.UserStorage;
import seltedor.seatech.customproject.transport.HTTPTransportVerifyCode;
import seltedor.seatech.customproject.transport.HTTPTransportVerifyPhone;
import seltedor.seatech.customproject.transport.UiHandler;

public class VerifyCodeActivity extends Activity implements SMSReceiver.SmsListener {

    /**
     * Holds whichever request was started last, resend or verify; onBackPressed checks its status.
     */
    private AsyncTask<?, ?, ?> verifyCodeTask;
    private EditText etVerifyCode;
    private TextView tvMessage, tvVerifyHint;
    private View loadingView;
    private String phoneNumber;
    /**
     * Expected code read from UserStorage in onCreate and read again after each successful resend.
     */
    private String verifyCode;

    private Handler iSMSHandler;
    private SMSReceiver iSMSReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_code);
        ((TextView) findViewById(R.id.tv_header_registration)).setText(getString(R.string.verify_code_title));

        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        loadingView = findViewById(R.id.view_loading);
        tvVerifyHint = (TextView) findViewById(R.id.tv_verify_code_hint);

        phoneNumber = UserStorage.getStorage(VerifyCodeActivity.this).getPhone();
        tvVerifyHint.setText(AppConstant.MESSAGE_CODE_CHECK(phoneNumber));
        verifyCode = UserStorage.getStorage(this).getVerifyCode();
        loadingView.setVisibility(View.GONE);
        // Created on the main thread during onCreate, so its messages run on the UI thread.
        // Because it overrides dispatchMessage, every message lands here and is read under the
        // "VerifyCode" key that smsComing writes.
        iSMSHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                String verifyCode = msg.getData().getString("VerifyCode");
                etVerifyCode.setText(verifyCode);
                verify();
            }
        };
        registerSmsListener();
    }

    @Override
    public void onBackPressed() {
        // While a request is running, back presses are ignored so the user cannot leave
        // mid-request.
        if (verifyCodeTask != null && verifyCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerSmsListener in onCreate, so the receiver lives exactly as long as
        // this activity.
        unregisterSmsListener();
        super.onDestroy();
    }

    public void onChangeNumberClick(View v) {
        // go to verify phone activity
        Intent verifyPhoneIntent = new Intent(this, VerifyPhoneActivity.class);
        // This activity is not finished here, so it stays beneath the phone screen on the back
        // stack.
        startActivity(verifyPhoneIntent);
    }

    /**
     * Requests a new verification code for the current phone number.
     */
    public void onResendCodeClick(View v) {
        loadingView.setVisibility(View.VISIBLE);
        verifyCodeTask = new HTTPTransportVerifyPhone(this, phoneNumber, new UiHandler() {
            @Override
            public void onChange(Type type, Object message) {
                // The loading view is hidden on cancel, success or error; any other update type
                // leaves it showing.
                if (type == Type.cancel || type == Type.success || type == Type.error) {
                    loadingView.setVisibility(View.GONE);
                }

                if (type == Type.success) {
                    // After a successful resend, later comparisons in verify use the code now
                    // stored in UserStorage, and the old error text is cleared.
                    verifyCode = UserStorage.getStorage(getApplicationContext()).getVerifyCode();
                    tvMessage.setText(null);
                    Toast.makeText(getApplicationContext(), AppConstant.MESSAGE_CODE_SENT, Toast.LENGTH_LONG).show();
                } else if (type == Type.error) {
                    Utils.showErrorDialog(VerifyCodeActivity.this, message);
                    tvMessage.setText(Utils.getErrorMessage(message));
                }
            }
        }).execute();
    }

    public void verify(){
        String verificationCode = etVerifyCode.getText().toString();
        String referal = UserStorage.getStorage(getBaseContext()).getUserReferal();

        String errorMsg = null;
        // An empty field gives ERROR_CODE_EMPTY, and any exact-string mismatch gives
        // ERROR_CODE_INVALID. Either way a dialog is shown and no request is sent. For example,
        // expected "1234" and typed "1243" is rejected.
        if (verificationCode.isEmpty()) {
            errorMsg = AppConstant.ERROR_CODE_EMPTY;
        } else if (!verificationCode.equals(verifyCode)) {
            errorMsg = AppConstant.ERROR_CODE_INVALID;
        }

        if (errorMsg != null) {
            Utils.showConfirmationDialog(VerifyCodeActivity.this, errorMsg);
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        Log.d("azzz","verify & referal: "+referal);
        // The referral sent here is whatever UserStorage holds; VerifyPhoneActivity resets it to
        // an empty string before requesting a code.
        verifyCodeTask = new HTTPTransportVerifyCode(VerifyCodeActivity.this, phoneNumber,
                verificationCode, referal, new UiHandler() {
            @Override
            public void onChange(Type type, Object message) {
                if (type == Type.cancel || type == Type.success || type == Type.error) {
                    loadingView.setVisibility(View.GONE);
                }
                if (type == Type.success) {
                    Intent nextIntent = new Intent(VerifyCodeActivity.this, WebViewActivity.class);
                    // Clearing the top and finishing means back does not return to code entry once
                    // verification succeeds.
                    nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextIntent);
                    finish();
                } else if (type == Type.error) {
                    // On error, the message appears both as a dialog and inline, so it stays
                    // visible after the dialog is dismissed.
                    Utils.showErrorDialog(VerifyCodeActivity.this, message);
                    tvMessage.setText(Utils.getErrorMessage(message));
                }
            }
        }).execute();
    }

    public void onVerifyClick(View v) {
        verify();
    }


    /*Incoming SMS OTP*/
    protected void registerSmsListener(){
        // The receiver is created once and reused, with this activity as its listener, and is
        // registered at runtime for the SMS_RECEIVED action.
        if (iSMSReceiver == null) {
            iSMSReceiver = new SMSReceiver();
            iSMSReceiver.setSmsListener(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(iSMSReceiver, filter);
    }

    protected void unregisterSmsListener(){
        unregisterReceiver(iSMSReceiver);
        // Setting the field to null lets a later registerSmsListener call build a new receiver.
        iSMSReceiver=null;
    }

    @Override
    public void smsComing(String str) {
        // Packs the code under the "VerifyCode" key and queues it on iSMSHandler. That handler
        // fills the field and calls verify, so an incoming SMS triggers verification without a
        // button press.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("VerifyCode",str);
        msg.setData(bundle);
        iSMSHandler.sendMessage(msg);
    }
}
