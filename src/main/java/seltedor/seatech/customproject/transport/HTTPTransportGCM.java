/*
 * Sends the given device id with the stored user id under the "pushdata" action, and passes the
 * raw reply bytes to the UI handler.
 */
package seltedor.seatech.customproject.transport;

import android.content.Context;

import seltedor.seatech.customproject.storage.UserStorage;

public class HTTPTransportGCM extends HTTPTransportSeltedorHandler {
	
	public HTTPTransportGCM(Context ctx, String ID_GCM, UiHandler handler) {
		super(ctx, "pushdata", 2, handler);

		String user_id = UserStorage.getStorage(ctx).getUserID();

        setParam(0, "user_id", user_id);

		setParam(1, "device_id", ID_GCM);
	}
	
	@Override
	public boolean handle(byte[] data) {
		if(getUiHandler() != null) {
			getUiHandler().onChange(UiHandler.Type.success, data);
		}
		// The base handle only reports isAlive(), so the result is true only when both context and
		// UI handler are set.
		return super.handle(data);
	}

}
