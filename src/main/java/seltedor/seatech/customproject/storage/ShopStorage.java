/*
 * Holds the shop profile in the preferences file sprefShop and mirrors each value in a field,
 * loaded by reloadStorage when the object is built. Setters for banner, name, address, location,
 * email and phone follow the same order. Each first builds a second ShopStorage that reads the
 * values still on disk, then updates its field and commits. It then posts an EventShopState on the
 * default EventBus carrying that earlier snapshot and this object. setShopID writes without
 * posting. setShop fills the ID, name, optional banner and address from a JSON object by calling
 * those setters in turn.
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.content.SharedPreferences;

import seltedor.seatech.customproject.eventbus.EventShopState;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ShopStorage {
    private final static String SHOP_PREFERENCE_KEY = "sprefShop";

    private final static String SHOP_ID_KEY = "shop_id";
    private final static String SHOP_NAME = "nama_toko";
    private final static String SHOP_BANNER = "image_banner";
    private final static String SHOP_EMAIL = "email";
    private final static String SHOP_PHONE = "phone";
    private final static String SHOP_ADDRESS = "ALAMAT";
    private final static String SHOP_LOCATION = "location";
    /**
     * Kept so the setters can build a snapshot and reloadStorage can reopen the file.
     */
    private Context context;

    private SharedPreferences shopProfile;

    /**
     * Cached copies that change only through this object's setters or reloadStorage, not when
     * another instance writes the file.
     */
    private String shopName, shopID, address, location,email, bannerPath,phoneNo;

    public static ShopStorage getStorage(Context context) {
        return new ShopStorage(context);
    }

    private ShopStorage(Context context) {
        this.context = context;
        reloadStorage();
    }

    public void setShopBanner(String filePath){
        // Must be built before the commit below; if built after it, the snapshot would already
        // hold the new value and subscribers could not see what changed.
        ShopStorage previousStorage = new ShopStorage(context);
        this.bannerPath = filePath;
        shopProfile.edit().putString(SHOP_BANNER, filePath).commit();
        EventBus.getDefault().post(new EventShopState(previousStorage, this));
    }
    public String getShopBanner() {
        return bannerPath;
    }
    public void setShopID(String shopid) {
        this.shopID = shopid;
        // No event is posted for the ID, unlike the other setters.
        shopProfile.edit().putString(SHOP_ID_KEY, shopid).commit();
    }
    public String getShopID() {
        return shopID;
    }

    public void setShopName(String shopName) {
        ShopStorage previousStorage = new ShopStorage(context);
        this.shopName = shopName;
        shopProfile.edit().putString(SHOP_NAME, shopName).commit();
        EventBus.getDefault().post(new EventShopState(previousStorage, this));
    }
    public String getShopName() {
        return shopName;
    }

    public void setShopAddress(String shopAddress) {
        ShopStorage previousStorage = new ShopStorage(context);
        this.address = shopAddress;
        shopProfile.edit().putString(SHOP_ADDRESS, shopAddress).commit();
        EventBus.getDefault().post(new EventShopState(previousStorage, this));
    }
    public String getShopAddress() {
        return address;
    }

    public void setLocation(String location) {
        ShopStorage previousStorage = new ShopStorage(context);
        this.location = location;
        shopProfile.edit().putString(SHOP_LOCATION, location).commit();
        EventBus.getDefault().post(new EventShopState(previousStorage, this));
    }
    public String getLocation() {
        return location;
    }

    public void setEmail(String email) {
        ShopStorage previousStorage = new ShopStorage(context);
        this.email = email;
        shopProfile.edit().putString(SHOP_EMAIL, email).commit();
        EventBus.getDefault().post(new EventShopState(previousStorage, this));
    }
    public String getEmail() {
        return email;
    }

    public void setPhoneNo(String phoneNo) {
        ShopStorage previousStorage = new ShopStorage(context);
        this.phoneNo = phoneNo;
        shopProfile.edit().putString(SHOP_PHONE, phoneNo).commit();
        EventBus.getDefault().post(new EventShopState(previousStorage, this));
    }
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * Each setter posts its own event, so one call posts two events, or three when covershop is
     * present. Keys missing from the JSON are stored as empty strings, and location, email and
     * phone are left as they were.
     */
    public void setShop(JSONObject shopJSON) {
        if(shopJSON != null) {
            setShopID(shopJSON.optString("shop_id"));
            setShopName(shopJSON.optString("nama_toko"));
            JSONObject coverShop = shopJSON.optJSONObject("covershop");
            if(coverShop != null){
                setShopBanner(coverShop.optString("path"));
            }
            setShopAddress(shopJSON.optString("alamat"));
        }
    }

    /**
     * Every value defaults to an empty string when absent, and only the shop name is trimmed. For
     * example, " My Shop " is cached as "My Shop" while the file keeps the spaces.
     */
    public void reloadStorage() {
        shopProfile = context.getSharedPreferences(SHOP_PREFERENCE_KEY, Context.MODE_PRIVATE);
        this.bannerPath = shopProfile.getString(SHOP_BANNER, "");
        this.shopID = shopProfile.getString(SHOP_ID_KEY, "");
        this.shopName = shopProfile.getString(SHOP_NAME, "");
        this.address = shopProfile.getString(SHOP_ADDRESS, "");
        this.location = shopProfile.getString(SHOP_LOCATION, "");
        this.email = shopProfile.getString(SHOP_EMAIL,"");
        this.phoneNo = shopProfile.getString(SHOP_PHONE,"");
        if(shopName != null){
            this.shopName = shopName.trim();
        }
    }

    /**
     * Cached fields keep their old values until reloadStorage is called.
     */
    public void clear() {
        shopProfile.edit().clear().commit();
    }
}
