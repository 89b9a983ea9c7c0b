package com.talviren.radio.android.backoffice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * A row of one table, keyed by the "appid" column; appID is 0 until the row is saved.
 */
public abstract class DbItem {

    protected static final String APP_ID = "appid";

    protected Context context;
    public long appID = 0;

    public abstract String getDataTableName();

    protected abstract ContentValues getContentValues();

    protected abstract void fillFromCursor(Cursor cursor);

    /**
     * Inserts a new row, or updates this item's own row once it has one.
     */
    public void save() {
        DbQuery dbQuery = new DbQuery(context);
        if (appID == 0) {
            appID = dbQuery.GetDbW().insert(getDataTableName(), null, getContentValues());
        } else {
            dbQuery.GetDbW().update(getDataTableName(), getContentValues(), APP_ID + " = ?",
                    new String[]{String.valueOf(appID)});
        }
    }
}
