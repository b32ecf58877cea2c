/*
 * Keeps the terminal settings of the local shell as one row, written with toContentValues and read
 * back from a cursor. It extends no sync base and has no parcel form, so it carries only its own
 * id and settings columns.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.contracts.ContentConvertible;
import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the local-shell configs table; these rows stay on the device and are not synced.
 */
public class LocalConfigDBModel implements ContentConvertible {

    /**
     * Set only by the Cursor constructor; a model made with the no-argument constructor reports 0.
     */
    private long mId;
    private String mColorScheme;
    /**
     * Font size and startup snippet id are boxed so an unset value can be held and stored as NULL.
     */
    private Integer mFontSize;
    private String mCharset;
    private String mLocalShellPath;
    private String mLocalShellArgc;
    private Long mStartupSnippetId;

    public LocalConfigDBModel() {
    }

    public LocalConfigDBModel(Cursor cursor) {
        // Reads every column by index without checking for -1, so the cursor must include all
        // seven columns.
        mId = cursor.getLong(cursor.getColumnIndex(Column.ID));
        mColorScheme = cursor.getString(cursor.getColumnIndex(Column.COLOR_SCHEME));
        int fontSize = cursor.getColumnIndex(Column.FONT_SIZE);
        // A NULL font size stays null instead of becoming the number getInt would return for it;
        // the startup snippet id below is handled the same way.
        mFontSize = cursor.isNull(fontSize) ? null : cursor.getInt(fontSize);
        mCharset = cursor.getString(cursor.getColumnIndex(Column.CHARSET));
        mLocalShellPath = cursor.getString(cursor.getColumnIndex(Column.LOCAL_SHELL_PATH));
        mLocalShellArgc = cursor.getString(cursor.getColumnIndex(Column.LOCAL_SHELL_ARGC));
        int snippetId = cursor.getColumnIndex(Column.START_UP_SNIPPET_ID);
        mStartupSnippetId = cursor.isNull(snippetId) ? null : cursor.getLong(snippetId);
    }

    @Override
    public ContentValues toContentValues() {
        // The id is left out, so these values fit an insert where the database picks the id, or an
        // update that keeps it. Null fields are written as NULL.
        ContentValues values = new ContentValues();
        values.put(Column.COLOR_SCHEME, mColorScheme);
        values.put(Column.FONT_SIZE, mFontSize);
        values.put(Column.CHARSET, mCharset);
        values.put(Column.LOCAL_SHELL_PATH, mLocalShellPath);
        values.put(Column.LOCAL_SHELL_ARGC, mLocalShellArgc);
        values.put(Column.START_UP_SNIPPET_ID, mStartupSnippetId);
        return values;
    }

    public long getId() {
        return mId;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public void setColorScheme(String colorScheme) {
        mColorScheme = colorScheme;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public void setFontSize(Integer fontSize) {
        mFontSize = fontSize;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }

    public String getLocalShellPath() {
        return mLocalShellPath;
    }

    public void setLocalShellPath(String localShellPath) {
        mLocalShellPath = localShellPath;
    }

    public String getLocalShellArgc() {
        return mLocalShellArgc;
    }

    public void setLocalShellArgc(String localShellArgc) {
        mLocalShellArgc = localShellArgc;
    }

    public Long getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        mStartupSnippetId = startupSnippetId;
    }
}
