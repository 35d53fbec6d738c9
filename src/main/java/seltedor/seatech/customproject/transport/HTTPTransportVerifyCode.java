/*
 * Sends the phone number, the verification code, the device's Android ID and a referral code under
 * the "verify_whitelabel" action. On a reply that reaches handle, it marks the stored status
 * active, stores the phone number and the reply's "data" object as the user, and passes that
 * object to the UI handler as success.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import seltedor.seatech.customproject.storage.StatusStorage;
import seltedor.seatech.customproject.storage.UserStorage;

import org.json.JSONObject;

public class HTTPTransportVerifyCode extends HTTPTransportSeltedorHandler {

	/**
	 * Kept from the constructor so it can be saved only once the server confirms the code.
	 */
	private String phoneNumber;

	public HTTPTransportVerifyCode(Context context, String phone, String vericode, String refcode, UiHandler uihandler) {
		super(context, "verify_whitelabel", 4, uihandler);
		phoneNumber = phone;

		setParam(0, "no_telp", phone);
		setParam(1, "kode_verifikasi", vericode);
		// ANDROID_ID comes from Settings.Secure and identifies the device as the hardware id.
		setParam(2, "hardware_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		setParam(3, "referal", refcode);
	}

	@Override
	public boolean handle(byte[] data) {
		if(isAlive()) {
            Log.d("balikan", "" + data);
			try {
				JSONObject jsonObj = new JSONObject(new String(data));
                Log.d("balikan", "jsonObj: " + jsonObj);
				// The "data" object is read before any storage writes. If it is missing, a
				// JSONException goes to the error path and leaves the stored status and user
				// unchanged.
				JSONObject datax = jsonObj.getJSONObject("data");
                Log.d("balikan", "datax: " + datax);
				StatusStorage.getStorage(getContext()).setStatus(StatusStorage.STATUS_ACTIVE);
				UserStorage.getStorage(getContext()).setPhone(phoneNumber);
				UserStorage.getStorage(getContext()).setUser(jsonObj.getJSONObject("data"));
				getUiHandler().onChange(UiHandler.Type.success, datax);
			} catch (Exception error) {
				error.printStackTrace();
				getUiHandler().onChange(UiHandler.Type.error, error);
			}
		}
		return true;
	}

}
