/*
 * Serves the tables of DatabaseHelper to the DB adapters. Each URI is resolved to a table by its
 * last path segment, which is checked against DatabaseHelper.TABLES, and the call then goes
 * straight to SQLite through the single helper made in onCreate. Queries use the readable database
 * and writes use the writable one.
 */
package com.server.auditor.ssh.client.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The app's tables as content: content://AUTHORITY/TABLE, one path segment naming the table of
 * DatabaseHelper. The DB adapters reach their tables through it.
 */
public class DataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.server.auditor.ssh.client.data";

    private DatabaseHelper mHelper;

    public static Uri getTableUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // Only the last segment counts, so a URI returned by insert, which ends in the row id, is
        // rejected here as an unknown table.
        String table = uri.getLastPathSegment();
        if (!DatabaseHelper.TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown table " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        // SQLite insert returns -1 when it refuses a row, so null marks that failure;
        // DbAdapterAbstract.add turns it into -1.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        String table = table(uri);
        int count = 0;
        // All rows go into one transaction. A row that insert refuses is skipped and not counted
        // while the rest are committed. An exception skips setTransactionSuccessful, so
        // endTransaction then rolls every row back.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
