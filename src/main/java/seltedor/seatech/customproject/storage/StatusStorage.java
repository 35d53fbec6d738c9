/*
 * Stores one int status, normally one of the three constants, in the preferences file status under
 * a key of the same name. An unset value reads as STATUS_INACTIVE, and clear returns it to that.
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class StatusStorage {
    public static final int STATUS_INACTIVE = 0;
    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_VERIFY_CODE = 2;

    private static final String STORAGE_KEY = "status";
    private SharedPreferences mPref;

    private StatusStorage(Context context) {
        mPref = context.getSharedPreferences(STORAGE_KEY, Context.MODE_PRIVATE);
    }

    public static StatusStorage getStorage(Context context) {
        return new StatusStorage(context);
    }

    public void setStatus(int status) {
        // Written with a synchronous commit; any int is stored as given, not only the constants.
        mPref.edit().putInt(STORAGE_KEY, status).commit();
    }

    public int getStatus() {
        return mPref.getInt(STORAGE_KEY, STATUS_INACTIVE);
    }

    public void clear() {
        mPref.edit().clear().commit();
    }
}
