/*
 * Asks for a user's notifications newer than a last-update value and hands the whole parsed JSON
 * reply to the UI handler as success.
 */
package seltedor.seatech.customproject.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPNotificationPull extends HTTPTransportSeltedorHandler {

	private String Status;
	private String iAlamatToko, iNamaToko;

	public HTTPNotificationPull(String id_user, String last_time_notif) {
		// No context or UI handler is set here. One must be supplied, for example through
		// execute(Context, UiHandler), or the parsed reply is dropped.
		super("notif", 2);
		
		setParam(0, "user_id", id_user);
		
		setParam(1, "last_update", last_time_notif);
	}
	
	
	@Override
	public boolean handle(byte[] data) {
		UiHandler uiHandler = getUiHandler();
		JSONObject jsonObj;
		
		try {
			jsonObj = new JSONObject(new String(data));
			
			if(getUiHandler() != null)
			{
				uiHandler.onChange(UiHandler.Type.success, jsonObj);
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			// HttpTransport ignores this return value, so a parse failure here sends no error to
			// the UI.
			return false;
		}
	}

}
