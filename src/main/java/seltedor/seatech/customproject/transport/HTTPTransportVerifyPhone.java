/*
 * Starts registration by posting the phone number under the "register" action. The returned
 * verification code is stored along with the phone number, the stored status moves to the
 * verify-code step, and the code goes to the UI handler as success.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;

import seltedor.seatech.customproject.storage.StatusStorage;
import seltedor.seatech.customproject.storage.UserStorage;

import org.json.JSONObject;

public class HTTPTransportVerifyPhone extends HTTPTransportSeltedorHandler {
	
	private String phoneNumber;

    public HTTPTransportVerifyPhone(Context context, String phone, UiHandler uihandler) {
		super(context, "register", 1, uihandler);
		phoneNumber = phone;
		setParam(0, "no_telp", phone);
	}

	@Override
	public boolean handle(byte[] data) {
		if(isAlive()) {
			try {
				JSONObject jsonObj = new JSONObject(new String(data));
				JSONObject aggregation = jsonObj.getJSONObject("data");
				// Both keys are read before anything is stored, so a reply without "data" or
				// "kode_verifikasi" changes no stored state and becomes an error event.
				String authcode = aggregation.getString("kode_verifikasi");

				StatusStorage.getStorage(getContext()).setStatus(StatusStorage.STATUS_VERIFY_CODE);
				UserStorage.getStorage(getContext()).setPhone(phoneNumber);
				UserStorage.getStorage(getContext()).setVerifyCode(authcode);

				getUiHandler().onChange(UiHandler.Type.success, authcode);
			} catch (Exception error) {
				error.printStackTrace();
				getUiHandler().onChange(UiHandler.Type.error, error);
			}
		}
		return true;
	}

}
