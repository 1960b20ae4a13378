/*
 * Opens the SQLite database "optimizer" at schema version 2 and, on first creation, builds the
 * bwlist table with an autoincrement id, package text, extra text and integer type columns. An
 * upgrade leaves the schema unchanged.
 */
package com.selvatia.taskmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OptimizerDatabaseHelper extends SQLiteOpenHelper {
    public OptimizerDatabaseHelper(Context context) {
        super(context, "optimizer", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bwlist ( _id INTEGER PRIMARY KEY AUTOINCREMENT,_pkg TEXT,_extra TEXT,_type INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
