/*
 * Exposes the bwlist table through a ContentProvider: onCreate builds the database helper, and
 * query, insert, update and delete each pass straight to that table. The matcher recognises the
 * collection path "optimizer" as code 0 and a row path "optimizer/#" as code 1, but only getType
 * consults it. The other operations ignore the URI, so a row URI does not narrow a query, update
 * or delete; only the selection arguments pick rows.
 */
package com.selvatia.taskmanager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class OptimizerProvider extends ContentProvider {
    public final static Uri CONTENT_URI = Uri.parse("content://com.selvatia.taskmanager.optimizer/optimizer");
    /**
     * -1 is the code the matcher's root node returns; match also yields -1 for any URI not added
     * below.
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    static {
        URI_MATCHER.addURI("com.selvatia.taskmanager.optimizer", "optimizer", 0);
        URI_MATCHER.addURI("com.selvatia.taskmanager.optimizer", "optimizer/#", 1);
    }
    /**
     * Stays null until onCreate, which Android runs before the provider receives any query,
     * insert, update or delete.
     */
    private SQLiteOpenHelper dbHelper = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        return db.delete("bwlist", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        switch (URI_MATCHER.match(uri))
        {
            case 0:
                return "vnd.android.cursor.dir/vnd.opti";
            case 1:
                return "vnd.android.cursor.item/vnd.opti";
            default:
                // An unrecognised URI has no MIME type and gets null.
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase  db    = this.dbHelper.getWritableDatabase();
        long            rowId = db.insert("bwlist", null, values);
        // SQLiteDatabase.insert returns -1 on failure, so only a real row id yields a URI; row 7
        // gives ".../optimizer/7".
        if (rowId > 0)
        {
            Uri res = ContentUris.withAppendedId(CONTENT_URI, rowId);
            return res;
        }
        return null;
    }

    @Override
    public boolean onCreate()
    {
        this.dbHelper = new OptimizerDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        return db.query("bwlist", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        return db.update("bwlist", values, selection, selectionArgs);
    }
}
