/*
 * Opens a writable database through MessageDatabaseHelper when constructed, and closes it on
 * request only while it is still open.
 */
package com.elviro.annetconsultation.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbConnection {
    private MessageDatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public DbConnection(Context context) {
        dbHelper = new MessageDatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

}
