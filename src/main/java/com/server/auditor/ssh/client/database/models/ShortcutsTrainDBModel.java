/*
 * Keeps a row of four shortcut slots and a sort order as a plain record that is not synced. A
 * cursor row fills the slots in column order, toContentValues writes them back the same way, and
 * the local id comes only from the database.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.contracts.ContentConvertible;
import com.server.auditor.ssh.client.database.Column;

/**
 * A group of four extra-keyboard shortcuts and its place in the list (lower comes first).
 */
public class ShortcutsTrainDBModel implements ContentConvertible {

    private long mLocalId;
    /**
     * Fixed at four slots; the constructors fill it in place instead of replacing the array.
     */
    private final String[] mShortcuts = new String[4];
    private double mOrder;

    public ShortcutsTrainDBModel(String[] shortcuts, double order) {
        // Copies the first four entries, so a longer array has its extras ignored, and a shorter
        // one makes arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(shortcuts, 0, mShortcuts, 0, 4);
        mOrder = order;
    }

    /**
     * Columns SHORTCUT_1 to SHORTCUT_4 map to slots 0 to 3; a slot whose column is null holds
     * null.
     */
    public ShortcutsTrainDBModel(Cursor cursor) {
        mLocalId = cursor.getLong(cursor.getColumnIndex(Column.ID));
        mShortcuts[0] = cursor.getString(cursor.getColumnIndex(Column.SHORTCUT_1));
        mShortcuts[1] = cursor.getString(cursor.getColumnIndex(Column.SHORTCUT_2));
        mShortcuts[2] = cursor.getString(cursor.getColumnIndex(Column.SHORTCUT_3));
        mShortcuts[3] = cursor.getString(cursor.getColumnIndex(Column.SHORTCUT_4));
        mOrder = cursor.getDouble(cursor.getColumnIndex(Column.SHORTCUT_ORDER));
    }

    @Override
    public ContentValues toContentValues() {
        // The local id is left out, so the database assigns it on insert.
        ContentValues values = new ContentValues();
        values.put(Column.SHORTCUT_1, mShortcuts[0]);
        values.put(Column.SHORTCUT_2, mShortcuts[1]);
        values.put(Column.SHORTCUT_3, mShortcuts[2]);
        values.put(Column.SHORTCUT_4, mShortcuts[3]);
        values.put(Column.SHORTCUT_ORDER, mOrder);
        return values;
    }

    public long getLocalId() {
        return mLocalId;
    }

    /**
     * Returns the model's own array, so a caller writing into it changes what toContentValues
     * saves.
     */
    public String[] getShortcuts() {
        return mShortcuts;
    }

    public double getOrder() {
        return mOrder;
    }
}
