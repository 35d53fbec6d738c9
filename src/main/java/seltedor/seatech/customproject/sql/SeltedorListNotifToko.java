/*
 * Keeps one SQLite row per shop name in table tlistnotiftoko, counting the notifications received
 * for that shop and holding the title and description of the first one. createOrUpdate first
 * checks for an existing row through isRecordEmpty. It then either inserts a row with count 1 or
 * raises the count it reads through getRecord. Most methods open the writable database themselves
 * and close it when done. open passes a writable database to the parent helper's onCreate.
 */
package seltedor.seatech.customproject.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import seltedor.seatech.customproject.model.NotifToko;

import java.util.ArrayList;
import java.util.List;

public class SeltedorListNotifToko extends SeltedorSqlHelper {
    /**
     * Column order here is the order setToModelFromCursor reads by index, so a new or moved column
     * must be matched there too.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS tlistnotiftoko ("
            + "id integer primary key, "
            + "shop_name text, "
            + "count integer, "
            + "title text, "
            + "description text "
            +" )";

    private static final String TB_NAME = "tlistnotiftoko";
    private static final String F_ID = "id";
    private static final String F_SHOP_NAME = "shop_name";
    private static final String F_NOTIF_COUNT = "count";
    private static final String F_NOTIF_TITLE = "title";
    private static final String F_NOTIF_DESCRIPTION = "description";


    /**
     * The database name and version 1 are handed to the parent helper, which owns opening the
     * file.
     */
    public SeltedorListNotifToko(Context context) {
        super(context, "com.seatech.bolecipremium.database", null, 1);
    }

    /**
     * Hands a writable database to the parent helper's onCreate, then closes it.
     */
    public void open() {
        SQLiteDatabase db = this.getWritableDatabase();
        super.onCreate(db);
        db.close();
    }

    /**
     * Reads columns by position 0 to 4: id, shop_name, count, title, description. This works
     * because every query here selects * from this table.
     */
    private NotifToko setToModelFromCursor(Cursor cursor) {

        NotifToko obj = new NotifToko();
        obj.ID = cursor.getInt(0);
        obj.shop_name = cursor.getString(1);
        obj.count = cursor.getInt(2);
        obj.title = cursor.getString(3);
        obj.description = cursor.getString(4);
        return obj;
    }

    /**
     * Example: the first call for shop "A" inserts count 1 with its title and description. A
     * second call finds the row and sets count to 2, leaving the first title and description in
     * place.
     */
    public void createOrUpdate(String shopName, String title, String description) {
        // Checked before this method opens the database, since isRecordEmpty opens and closes its
        // own handle.
        Boolean isRecordEmpty = isRecordEmpty(shopName);
        SQLiteDatabase db = this.getWritableDatabase();
        if(isRecordEmpty){
            try {
                ContentValues cnt = new ContentValues();
                cnt.put(F_SHOP_NAME, shopName);
                cnt.put(F_NOTIF_COUNT, 1);
                cnt.put(F_NOTIF_TITLE, title);
                cnt.put(F_NOTIF_DESCRIPTION, description);
                db.insert(TB_NAME, null, cnt);
            } catch (Exception e) {
                Log.d("bolecinotiftk", "insert Error "+e.toString());
            }
        }else{
            NotifToko prevCount = getRecord(shopName);
            ContentValues cnt = new ContentValues();
            cnt.put(F_NOTIF_COUNT, prevCount.count+1);
            // The update matches on shop name, so every row with that name takes the new count.
            db.update(TB_NAME, cnt, F_SHOP_NAME + " = ?", new String[]{String.valueOf(shopName)});
        }
        db.close();
    }
    public List<NotifToko> getAllRecord(){
        List<NotifToko> notifArray = new ArrayList<>();
        String query = "select * from "+TB_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query,null);
        if(cursor.moveToFirst()){
            do{
                notifArray.add(this.setToModelFromCursor(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return notifArray;
    }

    /**
     * Rows are sorted by id descending, so if several share the name the newest is returned. With
     * no match, a fresh NotifToko is returned instead of null.
     */
    public NotifToko getRecord(String shopName) {
        String selectQuery = "SELECT * from "+TB_NAME+" where "+F_SHOP_NAME+" = ?  order by "+F_ID+" desc";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(shopName)});

        NotifToko obj;
        if (cursor.moveToFirst()) {

            obj = this.setToModelFromCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
            db.close();
            return new NotifToko();
        }
        return obj;
    }

    public long getDbCount() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Counts rows with a COUNT query through DatabaseUtils, without loading any of them.
        long totalRecord = DatabaseUtils.queryNumEntries(db, TB_NAME);
        db.close();
        return totalRecord;
    }

    public void truncateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row but keeps the table.
        db.delete(TB_NAME, null, null);
        db.close();
    }

    private Boolean isRecordEmpty(String shopName){
        String selectQuery = "SELECT * FROM " + TB_NAME +" WHERE "+F_SHOP_NAME+" = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(shopName)});
        // True when no row has this shop name.
        boolean isEmpty =  cursor.getCount() <= 0;
        cursor.close();
        db.close();
        return isEmpty;
    }
}
