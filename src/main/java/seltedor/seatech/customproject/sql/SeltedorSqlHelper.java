/*
 * Opens the app's SQLite database under the caller's name and version and creates its schema the
 * first time the file is made.
 */
package seltedor.seatech.customproject.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database; each table helper extends it.
 */
public class SeltedorSqlHelper extends SQLiteOpenHelper {

    public SeltedorSqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate only when the database file does not exist yet, so this
        // table is created once.
        db.execSQL(SeltedorListNotifToko.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
