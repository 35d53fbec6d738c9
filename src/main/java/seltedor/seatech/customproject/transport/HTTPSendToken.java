/*
 * Registers this device's push token for the current user under the "send_fcm_token" action. When
 * the reply status reads "1", the stored register flag is set to "1". The status goes to the UI
 * handler as success, and parse failures go to it as errors.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;

import seltedor.seatech.customproject.misc.Utils;
import seltedor.seatech.customproject.storage.TokenStorage;
import seltedor.seatech.customproject.storage.UserStorage;

import org.json.JSONObject;

public class HTTPSendToken extends HTTPTransportSeltedorHandler {

	public HTTPSendToken(Context context, UiHandler uihandler) {
		super(context, "send_fcm_token", 2, uihandler);
		setParam(0, "user_id", UserStorage.getStorage(context).getUserID());
		setParam(1, "android_token", TokenStorage.getStorage(context).getRegisId());
	}

	@Override
	public boolean handle(byte[] data) {
		if(isAlive()) {
			try {
				JSONObject jsonObj = new JSONObject(new String(data));
				String status = jsonObj.getString("status");

				// getString turns a numeric status into text, so a JSON 1 and a JSON "1" both
				// match.
				if(status.equalsIgnoreCase("1")) {
					TokenStorage.getStorage(getContext()).setHasRegister("1");
				}
				Utils.showLog(this, status);
				getUiHandler().onChange(UiHandler.Type.success, status);
			} catch (Exception error) {
				error.printStackTrace();
				getUiHandler().onChange(UiHandler.Type.error, error);
			}
		}
		return true;
	}

}
