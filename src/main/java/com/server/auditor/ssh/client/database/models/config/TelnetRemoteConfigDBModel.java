/*
 * Holds the Telnet session settings of one host or group as nullable values over the sync fields,
 * in the same way as the SSH config model. It has a smaller column set and its own identity
 * column.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * A row of the telnet configs table, shared by hosts and groups; a null value means the host takes it from its group.
 */
public class TelnetRemoteConfigDBModel extends SyncableModel {

    public static final Creator<TelnetRemoteConfigDBModel> CREATOR = new ModelCreator<>(TelnetRemoteConfigDBModel.class, TelnetRemoteConfigDBModel::new);

    /**
     * Boxed so each value can be unset; an unset value is written as NULL.
     */
    private Integer mPort;
    private String mColorScheme;
    private Integer mFontSize;
    private String mCharset;
    private Boolean mIsCursorBlink;
    private Long mIdentityId;

    public TelnetRemoteConfigDBModel() {
    }

    /**
     * The null-tolerant helpers mean a cursor lacking any of these columns leaves that field null.
     * Cursor blink reads true for any non-zero integer.
     */
    public TelnetRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        mPort = getIntOrNull(cursor, Column.PORT);
        mColorScheme = getString(cursor, Column.COLOR_SCHEME);
        mFontSize = getIntOrNull(cursor, Column.FONT_SIZE);
        mCharset = getString(cursor, Column.CHARSET);
        mIsCursorBlink = getBooleanOrNull(cursor, Column.IS_CUSROS_BLINK);
        // The identity id is read from TELNET_IDENTITY_ID, not the column the SSH config uses, so
        // the two config models never share that column.
        mIdentityId = getLongOrNull(cursor, Column.TELNET_IDENTITY_ID);
    }

    @Override
    public ContentValues toContentValues() {
        // Writes every field, nulls included, into the same columns the Cursor constructor reads,
        // which keeps a parcel round trip through CREATOR lossless for these fields.
        ContentValues values = super.toContentValues();
        values.put(Column.PORT, mPort);
        values.put(Column.COLOR_SCHEME, mColorScheme);
        values.put(Column.FONT_SIZE, mFontSize);
        values.put(Column.CHARSET, mCharset);
        values.put(Column.IS_CUSROS_BLINK, mIsCursorBlink);
        values.put(Column.TELNET_IDENTITY_ID, mIdentityId);
        return values;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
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

    public Boolean isIsCursorBlink() {
        return mIsCursorBlink;
    }

    public void setIsCursorBlink(Boolean isCursorBlink) {
        mIsCursorBlink = isCursorBlink;
    }

    public Long getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(Long identityId) {
        mIdentityId = identityId;
    }
}
