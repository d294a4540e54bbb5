/*
 * Reads app rows from apps.db in the context's private database folder, creating the table on
 * first use, and turns a row into an AppObject.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The launching app's list of apps, kept in its own database folder.
 */
public class DataStore {

    private final SQLiteDatabase db;

    public DataStore(Context context) {
        db = context.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS apps(id INTEGER PRIMARY KEY, name TEXT, package_name TEXT, version_code INTEGER, version_name TEXT)");
    }

    public AppObject getAppFromId(long id) {
        // rawQuery binds its arguments as strings, so the id is passed as its decimal text.
        Cursor cursor = db.rawQuery("SELECT name, package_name, version_code, version_name FROM apps WHERE id = ?", new String[]{String.valueOf(id)});
        try {
            // An unknown id returns null rather than throwing.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column indexes follow the SELECT list, not the order of the table's columns.
            return new AppObject(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3));
        } finally {
            cursor.close();
        }
    }
}
