/*
 * Creates an empty database file under the given name at version 1 and does nothing on create or
 * upgrade.
 */
package com.zensalor.checkit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Only creates the database file, so that its path is known before the bundled copy is written
 * over it. The schema comes with that copy.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public DatabaseOpenHelper(Context context, String name) {
        // A null cursor factory selects the default cursor.
        super(context, name, null, 1);
    }

    /**
     * Left empty, so a new file gets no tables here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
