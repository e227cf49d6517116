/*
 * Opens the app's SQLite database, first writing the bundled asset over the stored file when the
 * saved database version is below 2. initialize must run first, because it stores the context that
 * openDatabase and copyEmptyDatabase read from a static field. On P and later the file path comes
 * from creating and closing the file through DatabaseOpenHelper; earlier versions take it from the
 * context. The opened database is kept in a static field and also returned.
 */
package com.zensalor.checkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.zensalor.checkit.util.DeviceUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

/**
 * Handles retrieval and opening of the database.
 */

public class DatabaseLoader {

    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateTimeFormatSecondary = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Null until initialize sets it; every other method here reads it.
     */
    protected static Context context;
    private static int dbVersion = 0;
    private static SQLiteDatabase database = null;

    protected static SQLiteDatabase openDatabase(String dbFileName, boolean writableDb) {
        String dbPath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Opening through the helper creates the file if it is missing and yields its real
            // path; it is closed again before the copy writes over that file.
            SQLiteDatabase db = new DatabaseOpenHelper(context, dbFileName).getReadableDatabase();
            dbPath = db.getPath();
            db.close();
        } else {
            dbPath = context.getDatabasePath(dbFileName).getAbsolutePath();
        }
        // The bundled database is version 2; older stored versions get the asset copied over
        boolean copyDb = 2 > AppPreferences.getDatabaseVersion(context);
        // The version is saved only once the copy succeeded, so a failed copy is tried again.
        if (!copyDb || copyEmptyDatabase(dbPath)) {
            AppPreferences.saveDatabaseVersion(context, 2);
        }
        // Opens whatever file is at the path, which is the fresh copy when one was just written.
        database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        return database;
    }

    public static void initialize(Context context, boolean writableDb) {
        DatabaseLoader.context = context;
        // The file name matches the asset name under database/, so the copy and the opened file
        // are the same database.
        SQLiteDatabase database = openDatabase("CheckIT.sqlite", writableDb);
        if (database == null && writableDb) {
            DeviceUtils.logException(new SQLiteCantOpenDatabaseException("db is nothing after attempted create HUGE PROB"));
        }
    }

    private static boolean copyEmptyDatabase(String databasePath) {
        DeviceUtils.log("Copying empty database");

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open("database/CheckIT.sqlite");
            out = new FileOutputStream(databasePath);
            // Copies in 1 KB chunks until read reports no more bytes.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // The finally block still runs before this value is returned, so the output is flushed
            // and closed first.
            return true;
        } catch (Exception e) {
            // Any failure, such as a missing asset or an unwritable path, is only printed and ends
            // in false, so the version stays unsaved and the next open copies again.
            e.printStackTrace();
        } finally {
            // Errors while closing are printed and never change the result already chosen.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
