/*
 * Opener for a database whose name and version the caller chooses. Both callbacks do nothing, so a
 * new file starts with no tables and a version change leaves existing data untouched.
 */
package app.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local SQLite database with the given name and schema version; it has no tables of its own.
 */
public class LocalStore extends SQLiteOpenHelper {
    public LocalStore(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
