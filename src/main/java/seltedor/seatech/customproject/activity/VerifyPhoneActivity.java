/*
 * First registration step: the user picks a country from CountryStorage's list, which shows its
 * calling code, and types a phone number. On submit, one leading zero is dropped, the calling code
 * is put in front, the stored referral is cleared, and the number is sent with
 * HTTPTransportVerifyPhone. Success opens VerifyCodeActivity and finishes this screen; an error
 * keeps it open with the message shown.
 */
package seltedor.seatech.customproject.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import seltedor.seatech.customproject.R;
import seltedor.seatech.customproject.misc.AppConstant;
import seltedor.seatech.customproject.misc.Utils;
import seltedor.seatech.customproject.model.Country;
import seltedor.seatech.customproject.storage.CountryStorage;
import seltedor.seatech.customproject.storage.UserStorage;
import seltedor.seatech.customproject.transport.HTTPTransportVerifyPhone;
import seltedor.seatech.customproject.transport.UiHandler;

import java.util.ArrayList;
import java.util.List;

public class VerifyPhoneActivity extends AppCompatActivity {

    /**
     * The phone request in flight; onBackPressed blocks leaving while it is running.
     */
    private AsyncTask<?, ?, ?> registerPhoneTask;
    private TextView tvCallCode, tvMessage;
    private EditText etPhone;

    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);

        ((TextView) findViewById(R.id.tv_header_registration)).setText(getString(R.string.verify_phone_title));

        final Spinner spinnerCountry = (Spinner) findViewById(R.id.spinner_country);
        tvCallCode = (TextView) findViewById(R.id.tv_call_code);
        etPhone = (EditText) findViewById(R.id.et_verify_phone);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        loadingView = findViewById(R.id.view_loading);
        final List<Country> listCountry = new CountryStorage(this).getCountryList();
        // Names are added in the same order as listCountry, so a spinner position indexes both
        // lists.
        final List<String> countryNames = new ArrayList<>();
        for (int i = 0; i < listCountry.size(); i++) {
            final Country country = listCountry.get(i);
            countryNames.add(country.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, countryNames);
        spinnerCountry.setAdapter(adapter);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Country selectedCountry = listCountry.get(position);
                // Only the first calling code of the selected country is used. tvCallCode then
                // holds the prefix that onSubmitClick reads.
                String callingCode = selectedCountry.getCallingCode().get(0);
                tvCallCode.setText(callingCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        loadingView.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // Back works only when no request was started or the last one has stopped running.
        if (registerPhoneTask == null || registerPhoneTask.getStatus() != AsyncTask.Status.RUNNING) {
            super.onBackPressed();
        }
    }

    public void onSubmitClick(View v) {

        String number = etPhone.getText().toString();

        // An empty number shows a toast and returns before the loading view appears or anything is
        // sent.
        if (number.isEmpty()) {
            Toast.makeText(getApplicationContext(), AppConstant.ERROR_PHONE_NUMBER_EMPTY, Toast.LENGTH_LONG).show();
            return;
        }

        loadingView.setVisibility(View.VISIBLE);

        //check number's first string
        if(number.substring(0,1).equalsIgnoreCase("0")){
            number = number.substring(1);
            etPhone.setText(number);
        }

        // The calling code text and the number are joined with no separator. For example, "44" and
        // "7123" give "447123".
        String phoneNumber = tvCallCode.getText().toString() + number;

        Log.d("azzz",""+phoneNumber);
        //remove referal
        UserStorage.getStorage(getBaseContext()).setUserReferal("");

        // The phone number is not passed in the intent; VerifyCodeActivity reads it from
        // UserStorage. The loading view is hidden on any terminal result, and on error this screen
        // stays open so the number can be edited and submitted again.
        registerPhoneTask = new HTTPTransportVerifyPhone(this, phoneNumber, new UiHandler() {
            @Override
            public void onChange(Type type, Object message) {
                if (type == Type.cancel || type == Type.success || type == Type.error) {
                    loadingView.setVisibility(View.GONE);
                }
                if (type == Type.success) {
                    Intent verifyCodeIntent = new Intent(VerifyPhoneActivity.this, VerifyCodeActivity.class);
                    verifyCodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(verifyCodeIntent);
                    finish();
                } else if (type == Type.error) {
                    Utils.showErrorDialog(VerifyPhoneActivity.this, message);
                    tvMessage.setText(Utils.getErrorMessage(message));
                }
            }
        }).execute();
    }

}
