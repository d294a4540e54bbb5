/*
 * Reads one app's key-value settings from a SQLite file and computes the file names under which
 * its images are cached.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One app's data: keys and values in appPath + dbName. Its images are cached in appPath/images/
 * under the MD5 of their URI.
 */
public class DataRegister {

    public static final String dbName = "data.db";

    private final SQLiteDatabase db;

    public DataRegister(Context context, String appPath) {
        // appPath is joined to the file name directly, so it must end with a separator, as in the
        // tests' Apps/7/.
        db = SQLiteDatabase.openOrCreateDatabase(appPath + dbName, null);
        // Creating the table only if it is absent leaves an existing table and its rows untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS data(key TEXT PRIMARY KEY, value TEXT)");
    }

    public String giveItToMe(String key) {
        Cursor cursor = db.rawQuery("SELECT value FROM data WHERE key = ?", new String[]{key});
        try {
            // Returns null for an unknown key; the primary key allows at most one row per key.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String giveCacheToMe(String uri) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8));
            // Padding to 32 hex digits keeps leading zero bytes: the tests' digest begins with 0c,
            // which the bare BigInteger would print starting with c.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
