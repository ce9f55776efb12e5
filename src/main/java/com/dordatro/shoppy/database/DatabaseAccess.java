/*
 * Wraps a SQLiteOpenHelper for the fixed database file "Shoppy.db" at version 1. getDatabase
 * returns null until openDatabase has run once, and afterwards returns that same writable handle.
 */
package com.dordatro.shoppy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

abstract class DatabaseAccess {

    private SQLiteDatabase database = null;
    private DatabaseHelper helper = null;

    DatabaseAccess(Context aContext) {
        helper = new DatabaseHelper(aContext, "Shoppy.db", null, 1);
    }

    public SQLiteDatabase openDatabase() {
        database = helper.getWritableDatabase();
        return database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
