/*
 * Holds one autocomplete entry as a plain record that is not synced: a cursor row becomes a model,
 * callers adjust its counter and timestamp, and toContentValues turns it back into a row, leaving
 * the id for the database to assign.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.contracts.ContentConvertible;
import com.server.auditor.ssh.client.database.Column;

/**
 * A command typed in a terminal, with how often it was used and when (epoch milliseconds), for
 * autocomplete. Two models are equal when their commands are.
 */
public class CompletionDBModel implements ContentConvertible {

    /**
     * Filled only by the cursor constructor and never written by toContentValues, so a model built
     * from a command stays at 0 until it is read back from the table.
     */
    private long mId;
    private String mCommand;
    private int mUseCounter;
    private long mUpdated;

    public CompletionDBModel(String command, long updated) {
        mCommand = command;
        mUpdated = updated;
    }

    /**
     * Each column is looked up by name, so the cursor's projection must include the id, command,
     * use counter and updated-at columns.
     */
    public CompletionDBModel(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex(Column.ID));
        mCommand = cursor.getString(cursor.getColumnIndex(Column.COMMAND));
        mUseCounter = cursor.getInt(cursor.getColumnIndex(Column.USE_COUNTER));
        mUpdated = cursor.getLong(cursor.getColumnIndex(Column.UPDATED_AT));
    }

    /**
     * The id is left out, so the same values serve both for inserting a new row and for updating
     * an existing one.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Column.COMMAND, mCommand);
        values.put(Column.USE_COUNTER, mUseCounter);
        values.put(Column.UPDATED_AT, mUpdated);
        return values;
    }

    public long getId() {
        return mId;
    }

    public String getCommand() {
        return mCommand;
    }

    public int getUseCounter() {
        return mUseCounter;
    }

    public void setUseCounter(int useCounter) {
        mUseCounter = useCounter;
    }

    public void setUpdated(long updated) {
        mUpdated = updated;
    }

    /**
     * Compares commands only, treating two null commands as equal, so "ls" stored twice with
     * different counters or ids counts as one entry.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CompletionDBModel
                && (mCommand == null ? ((CompletionDBModel) o).mCommand == null
                : mCommand.equals(((CompletionDBModel) o).mCommand));
    }

    /**
     * Hashes the command alone, which keeps it consistent with equals; a null command hashes to 0.
     */
    @Override
    public int hashCode() {
        return mCommand == null ? 0 : mCommand.hashCode();
    }
}
