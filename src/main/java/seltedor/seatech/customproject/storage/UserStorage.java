/*
 * Persists the user's profile in the private preferences file user: ID, name, real name, address,
 * phone, referral, profile picture URL, verify code and a notification count. Each is read back
 * with an empty-string default except the count, which defaults to "0". Followed shop IDs and
 * liked product IDs are stored as JSON array strings. Those arrays are rewritten whole on every
 * add or remove, matching IDs case-insensitively. isRegistered and isEmpty inspect the file
 * directly, and clear wipes it.
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStorage {
    private static final String USER_PREFERENCE_KEY = "user";

    private static final String USER_ID_KEY = "user_id";
    private static final String USER_REAL_NAME = "real_name";
    private static final String USER_NAME_KEY = "name";
    private static final String USER_ADDRESS_KEY = "address";
    private static final String USER_PHONE_KEY = "phone";
    private static final String USER_REFERAL = "referal";
    private static final String USER_VERIFY_CODE_KEY = "verify_code";
    private static final String USER_SHOP_FOLLOWED_KEY = "shop_followed";
    private static final String USER_PRODUCT_LIKED_KEY = "product_liked";
    private static final String URL_PP = "url_pp";
    private static final String NOTIFCOUNT = "notifcount";

    private static final String TAG = "USER STORAGE";

    private boolean hasShop;

    private SharedPreferences userProfile;
    private Context context;

    public static UserStorage getStorage(Context context) {
        return new UserStorage(context);
    }

    /**
     * Each getStorage call makes a new instance over the same file, so all state lives in the
     * preferences.
     */
    private UserStorage(Context context) {
        this.context = context;
        userProfile = context.getSharedPreferences(USER_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    public void setUserID(String userID){
        userProfile.edit().putString(USER_ID_KEY, userID).commit();
    }
    public String getUserID(){
        return userProfile.getString(USER_ID_KEY, "");
    }

    public void setName(String name){
        userProfile.edit().putString(USER_NAME_KEY, name).commit();
    }
    public String getName(){
        return userProfile.getString(USER_NAME_KEY, "");
    }
    
    public void setPhone(String phone){
        userProfile.edit().putString(USER_PHONE_KEY, phone).commit();
    }
    public String getPhone(){
        return userProfile.getString(USER_PHONE_KEY, "");
    }

    public void setAddress(String address) {
        userProfile.edit().putString(USER_ADDRESS_KEY, address).commit();
    }

    public String getAddress() {
        return userProfile.getString(USER_ADDRESS_KEY, "");
    }

    public void setRealName(String realname) {
        userProfile.edit().putString(USER_REAL_NAME, realname).commit();
    }

    public String getRealName() {
        return userProfile.getString(USER_REAL_NAME, "");
    }

    public void setProfilePict(String urlPath) {
        userProfile.edit().putString(URL_PP, urlPath).commit();
    }

    public String getProfilePict() {
        return userProfile.getString(URL_PP, "");
    }

    public void setUserReferal(String referal) {
        userProfile.edit().putString(USER_REFERAL, referal).commit();
    }

    public String getUserReferal() {
        return userProfile.getString(USER_REFERAL, "");
    }

    /**
     * Writes user_id and username through the setters; a key missing from the JSON is stored as an
     * empty string, since optString returns "" for it. A non-empty username is what later makes
     * isRegistered true.
     */
    public void setUser(JSONObject userJSON){
        if(userJSON != null){
            setUserID(userJSON.optString("user_id"));
            setName(userJSON.optString("username"));
            userJSON.optJSONObject("listshop");
        }
    }

    public String getVerifyCode() {
        return userProfile.getString(USER_VERIFY_CODE_KEY, "");
    }

    public void setVerifyCode(String verifyCode) {
        userProfile.edit().putString(USER_VERIFY_CODE_KEY, verifyCode).commit();
    }

    /**
     * A missing key reads as "[]", which gives an empty list. If parsing fails, the IDs collected
     * so far are returned and the error is logged.
     */
    public List<String> getShopFollowedIDs() {
        String followedShopIDsJSONString = userProfile.getString(USER_SHOP_FOLLOWED_KEY, "[]");
        List<String> shopFollowedIDs = new ArrayList<>();
        try {
            JSONArray followedShopIDsJSON = new JSONArray(followedShopIDsJSONString);

            for(int i = 0; i < followedShopIDsJSON.length(); i++) {
                shopFollowedIDs.add(followedShopIDsJSON.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "FAILED TO GET FOLLOWED SHOP IDs!");
        }

        return shopFollowedIDs;
    }

    /**
     * Replaces the stored array with exactly this list, keeping duplicates and case as given.
     */
    public void setShopFollowedIDs(List<String> shopFollowedIDs) {
        JSONArray followedShopIDsJSON = new JSONArray();
        for(String shopID : shopFollowedIDs) {
            followedShopIDsJSON.put(shopID);
        }

        userProfile.edit().putString(USER_SHOP_FOLLOWED_KEY, followedShopIDsJSON.toString()).commit();
    }

    /**
     * Example: with ["s1"] stored, adding "S1" matches ignoring case and leaves the array
     * unchanged, while adding "s2" stores ["s1","s2"]. The array is written back either way.
     */
    public void addShopFollowedID(String shopID) {
        String followedShopIDsJSONString = userProfile.getString(USER_SHOP_FOLLOWED_KEY, "[]");
        try {
            JSONArray followedShopIDsJSON = new JSONArray(followedShopIDsJSONString);
            boolean isExist = false;
            for(int i = 0; i < followedShopIDsJSON.length(); i++) {
                String shopLocalID = followedShopIDsJSON.getString(i);
                if(shopLocalID.equalsIgnoreCase(shopID)) {
                    isExist = true;
                }
            }

            if(!isExist) {
                followedShopIDsJSON.put(shopID);
            }
            userProfile.edit().putString(USER_SHOP_FOLLOWED_KEY, followedShopIDsJSON.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "FAILED TO ADD FOLLOWED SHOP ID!");
        }
    }

    /**
     * Builds a new array of the entries not equal to shopID ignoring case, so every match goes.
     * For example, removing "A1" from ["a1","b2","A1"] stores ["b2"]. When shopID is null, every
     * entry is kept.
     */
    public void removeShopFollowedID(String shopID) {
        String followedShopIDsJSONString = userProfile.getString(USER_SHOP_FOLLOWED_KEY, "[]");
        try {
            JSONArray followedShopIDsJSON = new JSONArray(followedShopIDsJSONString);
            JSONArray newJSON = new JSONArray();

            for(int i = 0; i < followedShopIDsJSON.length(); i++) {
                String localShopID = followedShopIDsJSON.optString(i);
                if(shopID != null && localShopID != null) {
                    if(!localShopID.equalsIgnoreCase(shopID)) {
                        newJSON.put(followedShopIDsJSON.get(i));
                    }
                } else {
                    newJSON.put(followedShopIDsJSON.get(i));
                }
            }

            userProfile.edit().putString(USER_SHOP_FOLLOWED_KEY, newJSON.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "FAILED TO REMOVE FOLLOWED SHOP ID!");
        }
    }

    /**
     * Same storage, default and error rules as getShopFollowedIDs, under the product_liked key.
     */
    public List<String> getProductLikedIDs() {
        String productLikedIDsJSONString = userProfile.getString(USER_PRODUCT_LIKED_KEY, "[]");
        List<String> productLikedIDs = new ArrayList<>();
        try {
            JSONArray productLikedIDsJSON = new JSONArray(productLikedIDsJSONString);

            for(int i = 0; i < productLikedIDsJSON.length(); i++) {
                productLikedIDs.add(productLikedIDsJSON.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "FAILED TO GET LIKED PRODUCTS IDs!");
        }

        return productLikedIDs;
    }

    public void setProductLikedIDs(List<String> productLikedIDs) {
        JSONArray productLikedIDsJSON = new JSONArray();
        for(String shopID : productLikedIDs) {
            productLikedIDsJSON.put(shopID);
        }

        userProfile.edit().putString(USER_PRODUCT_LIKED_KEY, productLikedIDsJSON.toString()).commit();
    }

    /**
     * Same case-insensitive duplicate check as addShopFollowedID; the array is written back even
     * when nothing was added.
     */
    public void addProductLikedID(String productID) {
        String productLikedIDsJSONString = userProfile.getString(USER_PRODUCT_LIKED_KEY, "[]");
        try {
            JSONArray productLikedIDsJSON = new JSONArray(productLikedIDsJSONString);
            boolean isExist = false;
            for(int i = 0; i < productLikedIDsJSON.length(); i++) {
                String productLocalID = productLikedIDsJSON.getString(i);
                if(productLocalID.equalsIgnoreCase(productID)) {
                    isExist = true;
                }
            }

            if(!isExist) {
                productLikedIDsJSON.put(productID);
            }
            userProfile.edit().putString(USER_PRODUCT_LIKED_KEY, productLikedIDsJSON.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "FAILED TO ADD LIKED PRODUCT ID!");
        }
    }

    /**
     * Same filtering as removeShopFollowedID: every case-insensitive match is dropped, and a null
     * productID keeps all entries.
     */
    public void removeProductLikedID(String productID) {
        String productLikedIDsJSONString = userProfile.getString(USER_PRODUCT_LIKED_KEY, "[]");
        try {
            JSONArray productLikedIDsJSON = new JSONArray(productLikedIDsJSONString);
            JSONArray newJSON = new JSONArray();
            for(int i = 0; i < productLikedIDsJSON.length(); i++) {
                String localProductID = productLikedIDsJSON.optString(i);
                if(productID != null && localProductID != null) {
                    if(!localProductID.equalsIgnoreCase(productID)) {
                        newJSON.put(productLikedIDsJSON.get(i));
                    }
                } else {
                    newJSON.put(productLikedIDsJSON.get(i));
                }
            }

            userProfile.edit().putString(USER_PRODUCT_LIKED_KEY, newJSON.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "FAILED TO REMOVE LIKED PRODUCT ID!");
        }
    }

    /**
     * True only when the file has no keys at all, as after clear or before any setter has run.
     */
    public boolean isEmpty() {
        return userProfile.getAll().isEmpty();
    }

    public boolean isRegistered() {
        // Registration is judged only by a non-empty stored name.
        return !userProfile.getString(USER_NAME_KEY, "").isEmpty();
    }

    public boolean hasShop() {
        return hasShop;
    }

    public String getNotifcount(){
        // Unlike the other getters here, an unset count reads as "0".
        return userProfile.getString(NOTIFCOUNT, "0");
    }
    public void setNotifcount (String notifcount){
        // Uses apply, so the disk write is asynchronous, unlike the commit used by the other
        // setters in this class.
        userProfile.edit().putString(NOTIFCOUNT,notifcount).apply();
    }

    /**
     * Removes every key, the followed shop and liked product arrays included, with a synchronous
     * commit.
     */
    public void clear() {
        userProfile.edit().clear().commit();
    }
}
