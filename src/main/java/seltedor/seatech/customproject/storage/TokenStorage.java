/*
 * Stores a registration ID and a has-registered flag as strings in the preferences file
 * firebase_shared_pref. Both read as empty strings when unset.
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStorage {
    private SharedPreferences tokenPref;
    private static final String FCM_SHARED_PREF = "firebase_shared_pref";
    private static final String REGIS_ID = "regID";
    private static final String HASREGISTER = "hasRegister";

    private TokenStorage(Context context) {
        tokenPref = context.getSharedPreferences(FCM_SHARED_PREF, Context.MODE_PRIVATE);
    }

    public static TokenStorage getStorage(Context context) {
        return new TokenStorage(context);
    }

    public void setRegisId(String regId){

        // apply writes to disk asynchronously, though later reads see the new value at once.
        tokenPref.edit().putString(REGIS_ID,regId).apply();
    }
    public String getRegisId(){
        return tokenPref.getString(REGIS_ID,"");
    }

    /**
     * The flag is a string rather than a boolean, so callers compare against the text they stored.
     */
    public void setHasRegister(String hasRegis){
        tokenPref.edit().putString(HASREGISTER, hasRegis).apply();
    }

    public String getHasregister(){
        return tokenPref.getString(HASREGISTER, "");
    }
}
