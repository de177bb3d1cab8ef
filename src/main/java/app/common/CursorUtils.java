/*
 * Helpers for Android cursors. copyCursor reads the remaining rows of a cursor into an in-memory
 * MatrixCursor and closes the source whether or not the copy succeeds. getColumnIndexSafe looks a
 * column up by name and tries the backtick-quoted name if the plain one is absent.
 */
package app.common;

import android.database.Cursor;
import android.database.MatrixCursor;

public abstract class CursorUtils {

    public static Cursor copyCursor(Cursor cursor) {
        MatrixCursor mc;

        try {
            // The count is only a capacity hint; rows are read from the cursor's current position,
            // so rows it has already passed are not copied.
            mc = new MatrixCursor(cursor.getColumnNames(), cursor.getCount());
            while (cursor.moveToNext()) {
                Object[] data = new Object[cursor.getColumnCount()];
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    int type = cursor.getType(i);
                    // Each cell keeps its stored type, with integers as Long and floats as Double;
                    // an unrecognised type aborts the whole copy.
                    switch (type) {
                        case Cursor.FIELD_TYPE_NULL:
                            data[i] = null;
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            data[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            data[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            data[i] = cursor.getString(i);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            data[i] = cursor.getBlob(i);
                            break;
                        default:
                            throw new IllegalStateException();
                    }
                }
                mc.addRow(data);
            }
        } finally {
            // The source cursor is closed even when copying throws, so it cannot be reused
            // afterwards.
            cursor.close();
        }

        return mc;
    }

    public static int getColumnIndexSafe(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // If the table names the column as `order`, asking for order fails the first lookup and
        // the quoted lookup finds it; if neither name exists, an IllegalArgumentException is
        // thrown.
        if (index >= 0) {
            return index;
        } else {
            // Column does not exist. Search for escaped column name
            return cursor.getColumnIndexOrThrow("`" + columnName + "`");
        }
    }
}
