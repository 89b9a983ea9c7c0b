/*
 * Opens the app's single SQLite file at schema version 1 and creates the tweets table on first
 * use. Column names come from the Tweet constants, so the table and the Tweet entity share one set
 * of names. The static GetDbW makes a fresh helper each call.
 */
package com.talviren.radio.android.backoffice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talviren.radio.android.backoffice.entities.Tweet;

/**
 * The app's SQLite database; it holds the tweets table.
 */
public class DbQuery extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "lemouv.db";
    /**
     * SQLiteOpenHelper calls onUpgrade only when the stored version is lower than this number.
     */
    private static final int DATABASE_VERSION = 1;

    public DbQuery(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SQLiteDatabase GetDbW(Context context) {
        return new DbQuery(context).GetDbW();
    }

    public SQLiteDatabase GetDbW() {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // APP_ID is an autoincrement primary key, so insert returns the new row id that
        // DbItem.save keeps as appID, and ids are never reused. Tweet ids and dates are stored as
        // INTEGER columns.
        db.execSQL("CREATE TABLE " + Tweet.DATATABLE_NAME + " ("
                + Tweet.DataTable.APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Tweet.DataTable.NAME + " TEXT, "
                + Tweet.DataTable.DISPLAY_NAME + " TEXT, "
                + Tweet.DataTable.MESSAGE + " TEXT, "
                + Tweet.DataTable.IMAGE_URL + " TEXT, "
                + Tweet.DataTable.TWEET_ID + " INTEGER, "
                + Tweet.DataTable.CREATE_AT + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
