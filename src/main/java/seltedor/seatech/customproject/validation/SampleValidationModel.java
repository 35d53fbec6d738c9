/*
 * Concrete model that fixes the application name and sends the device's Settings.Secure ANDROID_ID
 * as the User-Agent header value instead of a browser string.
 */
package seltedor.seatech.customproject.validation;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class SampleValidationModel extends SMValidationModel {

	/**
	 * Static, so the ID is looked up once per process and shared by every instance.
	 */
	private static String HW_ID = null;

	public SampleValidationModel(Context context) {
		super(context);
	}

	@Override
	protected String getApplicationName() {
		return "seltedor";
	}

	@Override
	protected String getUserAgent() {
		if (HW_ID == null) {
			HW_ID = Settings.Secure.getString(getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			Log.d("Hardware Id Null jadi => ", HW_ID);
		} else {
			Log.d("Hardware Id not Null isinya => ", HW_ID);
		}

		return HW_ID;
	}

}
