/*
 * Maps an identity between a cursor row and ContentValues on top of the synced base model, with an
 * optional SSH key id and a visibility flag. convertToIdentity builds the Identity from the same
 * fields but drops the key id.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.models.Identity;

/**
 * A row of the identities table: a title, user name, encrypted password and the id of its SSH key; invisible identities belong to one host only.
 */
public class IdentityDBModel extends SyncableModel {

    public static final Creator<IdentityDBModel> CREATOR = new ModelCreator<>(IdentityDBModel.class, IdentityDBModel::new);

    private String mTitle;
    private String mUsername;
    private String mPassword;
    private Long mSshKeyId;
    /**
     * A primitive, so a row whose visibility column is null reads as not visible.
     */
    private boolean mVisible;

    /**
     * Leaves the SSH key id null; it delegates to the full constructor so both paths set fields
     * the same way.
     */
    public IdentityDBModel(String username, String password, String title, boolean isVisible) {
        this(username, password, title, null, isVisible);
    }

    public IdentityDBModel(String username, String password, String title, Long sshKeyId, boolean isVisible) {
        mUsername = username;
        mPassword = password;
        mTitle = title;
        mSshKeyId = sshKeyId;
        mVisible = isVisible;
    }

    /**
     * The identity of this row without its SSH key, which the identity adapter reads.
     */
    public Identity convertToIdentity() {
        return new Identity(mTitle, mUsername, mPassword, null, mIdInDatabase, mVisible);
    }

    public IdentityDBModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
        mUsername = getString(cursor, Column.USERNAME);
        mPassword = getString(cursor, Column.PASSWORD);
        mSshKeyId = getLongOrNull(cursor, Column.SSH_KEY_ID);
        // Only an explicit true yields a visible identity; false and null both give false.
        mVisible = Boolean.TRUE.equals(getBooleanOrNull(cursor, Column.IS_VISIBLE));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.TITLE, mTitle);
        values.put(Column.USERNAME, mUsername);
        values.put(Column.PASSWORD, mPassword);
        values.put(Column.SSH_KEY_ID, mSshKeyId);
        // A null key id is written as an SQL null, clearing any key link the row had.
        values.put(Column.IS_VISIBLE, mVisible);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public Long getSshKeyId() {
        return mSshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        mSshKeyId = sshKeyId;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }
}
