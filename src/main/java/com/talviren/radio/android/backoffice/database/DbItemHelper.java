/*
 * Turns every row of a cursor into a new item of the given DbItem class, either from raw SQL or
 * from a plain table query, and always closes the cursor. A query with no rows gives an empty
 * list, never null.
 */
package com.talviren.radio.android.backoffice.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Reads rows into items of one DbItem class.
 */
public class DbItemHelper<T extends DbItem> {

    public ArrayList<T> getFromSqlQuery(Context context, Class<T> itemClass, String query, String[] args) {
        return read(context, itemClass, new DbQuery(context).GetDbW().rawQuery(query, args));
    }

    public ArrayList<T> getAll(Context context, Class<T> itemClass, String table, String where, String orderBy) {
        return read(context, itemClass, new DbQuery(context).GetDbW().query(table, null, where, null, null, null, orderBy));
    }

    private ArrayList<T> read(Context context, Class<T> itemClass, Cursor cursor) {
        ArrayList<T> items = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                // The item is built by reflection, so each DbItem class read this way needs a
                // public constructor with no arguments. Otherwise the failure comes out as an
                // IllegalStateException.
                T item = itemClass.newInstance();
                // The context is set before the row is read so that a later save() on the item has
                // a database to open.
                item.context = context;
                item.fillFromCursor(cursor);
                items.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(itemClass + " needs a public constructor without arguments", e);
        } finally {
            // Runs on success and on failure alike, so no cursor is left open.
            cursor.close();
        }
        return items;
    }
}
