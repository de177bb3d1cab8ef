/*
 * Opens or creates the local database file at version 1 and defines its single table, named by
 * DbHelper.TABLE_RECENT_ITEMS. categoryNo is the primary key, so the table holds at most one row
 * per category.
 */
package app.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database file and its schema: recent_items keeps, per store category, the
 * last open/close action of its group in the store list.
 */
public class LocalDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "uticket_local.db";
    public static final int DB_VERSION = 1;

    public LocalDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DbHelper.TABLE_RECENT_ITEMS + " (categoryNo INTEGER PRIMARY KEY, action TEXT, savedAt INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and all its rows, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + DbHelper.TABLE_RECENT_ITEMS);
        onCreate(db);
    }
}
