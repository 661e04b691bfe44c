/*
 * Copies a prebuilt SQLite file out of assets into the app's database folder once, opens it
 * read-only, and returns one language's title and lyrics as a JSON string. Callers must run
 * CopyDataBaseFromAsset, then openDataBase, then getAllValueFromTable, because each step needs the
 * file or the database field that the one before it provides.
 */
package com.quavanix.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the lyrics database that ships in assets, copied into the app's database folder.
 */
public class SqlLiteDbHelper {

    public static final String DATABASE_NAME = "chalisa.db";

    public Context context;

    public SQLiteDatabase database;

    public SqlLiteDbHelper(Context context) {
        this.context = context;
    }

    /**
     * Copies the database from assets unless an earlier start has copied it already.
     */
    public void CopyDataBaseFromAsset() throws IOException {
        File file = context.getDatabasePath(DATABASE_NAME);
        // An existing file is kept as it is, so a newer asset never replaces an earlier copy.
        if (file.exists()) {
            return;
        }
        // On a first run the databases folder may not exist yet, and FileOutputStream cannot
        // create the file without it.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(DATABASE_NAME);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the asset, and both streams are closed even if a read
            // or write throws.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    public void openDataBase() {
        database = SQLiteDatabase.openDatabase(context.getDatabasePath(DATABASE_NAME).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Returns the language's row of the table as a JSON object keyed by column name (Title,
     * Lyrics), or an empty object when the language has no row.
     */
    public String getAllValueFromTable(String table, String language) {
        JSONObject row = new JSONObject();
        try (Cursor cursor = database.rawQuery("SELECT Title, Lyrics FROM " + table + " WHERE Language = ?",
                new String[]{language})) {
            // Only the first matching row is used, and with no row the object stays empty, so the
            // result is "{}".
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A NULL column adds no key, because JSONObject.put with a null value removes
                    // the mapping instead.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return row.toString();
    }
}
