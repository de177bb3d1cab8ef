/*
 * Keeps one writable local database open through LocalDbHelper. Static helpers take that database
 * and write, list or delete recent items by category number. Call open before using the database
 * field.
 */
package app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Holds the open local database and reads and writes its recent items (one row per store category,
 * the last action wins).
 */
public class DbHelper {
    public static final String TABLE_RECENT_ITEMS = "recent_items";

    /**
     * Stays null until open succeeds; the static helpers take the database as an argument instead
     * of reading this field.
     */
    public SQLiteDatabase database = null;

    public boolean open(Context context) {
        if (context == null) return false;
        // Reopens only when there is no database or the last one was closed; an open database is
        // reused.
        if (database == null || !database.isOpen()) database = new LocalDbHelper(context).getWritableDatabase();
        return database != null;
    }

    public static void insertRecentItem(SQLiteDatabase db, RecentItem item) {
        ContentValues values = new ContentValues();
        values.put("categoryNo", item.categoryNo);
        values.put("action", item.action);
        // The save time is what getRecentItems sorts on.
        values.put("savedAt", System.currentTimeMillis());
        // A row that conflicts on a unique key is deleted and this one inserted, so its action and
        // savedAt are refreshed.
        db.insertWithOnConflict(TABLE_RECENT_ITEMS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * All recent items, the most recently saved first.
     */
    public static ArrayList getRecentItems(SQLiteDatabase db) {
        ArrayList items = new ArrayList();
        // Newest first: an item saved later is listed ahead of an older one.
        Cursor cursor = db.query(TABLE_RECENT_ITEMS, new String[]{"categoryNo", "action"}, null, null, null, null, "savedAt DESC");
        try {
            while (cursor.moveToNext()) {
                RecentItem item = new RecentItem();
                item.categoryNo = cursor.getInt(0);
                item.action = cursor.getString(1);
                items.add(item);
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        return items;
    }

    public static void deleteRecentItem(SQLiteDatabase db, int categoryNo) {
        // Removes every row of that category; an unknown category changes nothing.
        db.delete(TABLE_RECENT_ITEMS, "categoryNo = ?", new String[]{String.valueOf(categoryNo)});
    }
}
