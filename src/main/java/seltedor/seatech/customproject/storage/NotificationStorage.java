/*
 * Wraps the private preferences file named notification. It holds the notification list and count,
 * a pending invitation, last-update markers for notifications and messages, and ads settings: URL,
 * next display time and delay. Each setter writes one key and commits synchronously. Getters
 * return an empty string, or 0 for the numeric ads values, when the key was never written.
 * getStorage builds a new wrapper on each call, but all wrappers read the same file, so a value
 * set through one is seen by the others.
 */
package seltedor.seatech.customproject.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationStorage{
    private SharedPreferences notifPref;
    private static final String GUIDE_PREFERENCE_KEY = "notification";
    private static final String STATUS_COUNT_NOTIF = "notif_count";
    private static final String NOTIFLIST = "notif_list";
    private static final String PENDINGINVITATION = "pending_invite";
    private static final String LAST_UPDATE = "last_update_notification";
    private static final String LAST_UPDATE_MESSAGE = "last_update_message";
    private static final String MESSAGE_EXIST = "messageisexist";
    private static final String ADS_URL = "ads_url";
    private static final String ADS_NEXT_TIME = "ads_next_time";
    private static final String ADS_DELAY = "ads_delay";

    /**
     * Instances are not cached; construction only looks up the preferences file.
     */
    public static final NotificationStorage getStorage(Context context){
        return new NotificationStorage(context);
    }

    private NotificationStorage(Context context) {
        notifPref = context.getSharedPreferences(GUIDE_PREFERENCE_KEY, Context.MODE_PRIVATE);
    }
    /**
     * All text values, the count included, are kept as strings, so callers must parse them; an
     * unset count reads as "" rather than "0".
     */
    public String getNotificationData(){
        return notifPref.getString(NOTIFLIST,"");
    }
    public void setNotificationData(String dataNotif){
        notifPref.edit().putString(NOTIFLIST,dataNotif).commit();
    }
    public String getNotifCount(){
        return notifPref.getString(STATUS_COUNT_NOTIF,"");
    }
    public void setNotifCount(String count){
        notifPref.edit().putString(STATUS_COUNT_NOTIF,count).commit();
    }
    public String getPendingInvitation(){
        return notifPref.getString(PENDINGINVITATION,"");
    }
    public void setPendingInvitation(String invitatorId){
        notifPref.edit().putString(PENDINGINVITATION,invitatorId).commit();
    }

    public String getLastUpdate(){
        return notifPref.getString(LAST_UPDATE,"");
    }
    public void setLastUpdate(String lastUpdate){
        notifPref.edit().putString(LAST_UPDATE,lastUpdate).commit();
    }

    public String getLastUpdateMess(){
        return notifPref.getString(LAST_UPDATE_MESSAGE,"");
    }
    public void setLastUpdateMess(String lastUpdate){
        notifPref.edit().putString(LAST_UPDATE_MESSAGE,lastUpdate).commit();
    }

    public String getismessageexist(){
        return notifPref.getString(MESSAGE_EXIST,"");
    }
    public void setismessageexist(String existed){
        notifPref.edit().putString(MESSAGE_EXIST,existed).commit();
    }

    /**
     * Stored as an int under ads_delay; reads as 0 when never set.
     */
    public int getAdsDelayInSeconds(){
        return notifPref.getInt(ADS_DELAY,0);
    }

    public void setAdsDelayInSeconds(int adsDelay){
        notifPref.edit().putInt(ADS_DELAY,adsDelay).commit();
    }
    /**
     * Stored as a long; reads as 0 when never set.
     */
    public long getAdsNextDisplayTime(){ return notifPref.getLong(ADS_NEXT_TIME,0);}

    public void setAdsNextDisplayTime(long adsNextDisplayTime){ notifPref.edit().putLong(ADS_NEXT_TIME,adsNextDisplayTime).commit(); }

    public String getAdsURL(){ return notifPref.getString(ADS_URL,""); }

    public void setAdsURL(String adsURL){ notifPref.edit().putString(ADS_URL,adsURL).commit(); }

    /**
     * Removes every key in this file, the ads settings included, in one synchronous commit.
     */
    public void clear() {
        notifPref.edit().clear().commit();
    }
}
