package com.dordatro.shoppy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Helper Class to help create the item table
 */
class DatabaseHelper extends SQLiteOpenHelper {

    static final String SQLITE_TABLE = "shoppyitemtable";
    /**
     * Cursor reads in the DAO use these positions (0 _id, 1 groupId, 2 imageId, 3 title, 4
     * quantity), so the order must not change.
     */
    static final String[] COLUMNS = {"_id", "groupId", "imageId",
            "title", "quantity"};

    DatabaseHelper(Context aContext, String aName, SQLiteDatabase.CursorFactory aFactory,
                   int aVersion) {
        super(aContext, aName, aFactory, aVersion);
    }

    /*
     * Method is called during creation of the database
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        final String DB_CREATE_DEFAULT_TABLE =
                "CREATE TABLE IF NOT EXISTS "
                        + SQLITE_TABLE + " ("
                        + COLUMNS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMNS[1] + " TEXT, "
                        + COLUMNS[2] + " TEXT, "
                        + COLUMNS[3] + " TEXT, "
                        + COLUMNS[4] + " TEXT);";
        database.execSQL(DB_CREATE_DEFAULT_TABLE);
    }

    /* 
     * Method is called during an upgrade of the database, e.g. if you increase
     * the database version 
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Upgrading drops the table and all its rows before recreating it.
        database.execSQL("DROP TABLE IF EXISTS " + SQLITE_TABLE + ";");
        onCreate(database);
    }
}
