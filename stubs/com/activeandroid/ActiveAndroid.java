// Stand-in for ActiveAndroid (not served here): only the members this app calls.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

/**
 * Opens the application database. Tables are made from the {@code @Table}/{@code @Column}
 * classes the first time each class is used (see {@link TableInfo}).
 * The file name and version come from the manifest meta-data AA_DB_NAME / AA_DB_VERSION when
 * present, otherwise "Application.db", version 1.
 */
public final class ActiveAndroid {
    private static final String DEFAULT_DB_NAME = "Application.db";

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sHelper != null && sContext == app) {
            return;
        }
        if (sHelper != null) {
            // a new application instance (e.g. a new test run): start from its own database
            sHelper.close();
        }
        sContext = app;
        String name = DEFAULT_DB_NAME;
        int version = 1;
        try {
            ApplicationInfo info = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                if (meta.getString("AA_DB_NAME") != null) {
                    name = meta.getString("AA_DB_NAME");
                }
                version = meta.getInt("AA_DB_VERSION", 1);
            }
        } catch (Exception ignored) {
            // defaults stay
        }
        sHelper = new SQLiteOpenHelper(app, name, null, Math.max(1, version)) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created on first use of each model class
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // missing columns are added on first use of each model class
            }
        };
        TableInfo.resetCreatedTables();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sHelper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }
}
