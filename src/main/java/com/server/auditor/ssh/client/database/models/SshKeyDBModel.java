/*
 * Carries one SSH key row as plain strings and adds its columns to the sync columns of
 * SyncableModel when written. It reads them back by column name from a cursor. A model built in
 * code starts with the sync defaults of SyncableModel, while one read from a cursor, or from a
 * parcel through CREATOR, takes every value from the row.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;

/**
 * A row of the SSH keys table: label, passphrase, private and public key, key type and the time it was made.
 */
public class SshKeyDBModel extends SyncableModel {

    /**
     * Parcel reader for this type; it hands a one-row cursor to the Cursor constructor.
     */
    public static final Creator<SshKeyDBModel> CREATOR = new ModelCreator<>(SshKeyDBModel.class, SshKeyDBModel::new);

    private String mLabel;
    private String mPassphrase;
    private String mPrivateKey;
    private String mPublicKey;
    private String mKeyType;
    private String mDateTime;

    /**
     * Leaves key type and creation time null, so toContentValues writes NULL into those two
     * columns.
     */
    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey) {
        this(label, passphrase, privateKey, publicKey, null, null);
    }

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey,
                         String keyType, String dateTime) {
        mLabel = label;
        mPassphrase = passphrase;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
        mKeyType = keyType;
        mDateTime = dateTime;
    }

    /**
     * Each column is read through getString, so a column the query left out becomes null instead
     * of raising. The label comes from the TITLE column.
     */
    public SshKeyDBModel(Cursor cursor) {
        super(cursor);
        mLabel = getString(cursor, Column.TITLE);
        mPassphrase = getString(cursor, Column.PASS_PHRASE);
        mPrivateKey = getString(cursor, Column.KEY_PRIVATE);
        mPublicKey = getString(cursor, Column.KEY_PUBLIC);
        mKeyType = getString(cursor, Column.KEY_TYPE);
        mDateTime = getString(cursor, Column.CREATED_AT);
    }

    @Override
    public ContentValues toContentValues() {
        // Every field is put even when null, so updating a row with these values clears any column
        // whose field is null.
        ContentValues values = super.toContentValues();
        values.put(Column.TITLE, mLabel);
        values.put(Column.PASS_PHRASE, mPassphrase);
        values.put(Column.KEY_PRIVATE, mPrivateKey);
        values.put(Column.KEY_PUBLIC, mPublicKey);
        values.put(Column.KEY_TYPE, mKeyType);
        values.put(Column.CREATED_AT, mDateTime);
        return values;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public void setPassphrase(String passphrase) {
        mPassphrase = passphrase;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public void setPrivateKey(String privateKey) {
        mPrivateKey = privateKey;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    public void setPublicKey(String publicKey) {
        mPublicKey = publicKey;
    }

    public String getKeyType() {
        return mKeyType;
    }

    public void setKeyType(String keyType) {
        mKeyType = keyType;
    }

    public String getDateTime() {
        return mDateTime;
    }

    public void setDateTime(String dateTime) {
        mDateTime = dateTime;
    }

    /**
     * Returns the label alone, which may be null.
     */
    @Override
    public String toString() {
        return mLabel;
    }
}
