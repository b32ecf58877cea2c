/*
 * Maps a group between a cursor row and ContentValues on top of the synced base model, storing its
 * title, parent group and the ids of its ssh and telnet configs. The constructor that takes config
 * objects keeps them only in memory: toContentValues writes the config id fields, which stay null
 * until setSshConfigId or setTelnetConfigId is called. Identity rests on the database id, so
 * groups are compared as stored rows rather than by content.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A row of the groups table. The ssh and telnet properties ride along unsaved while an editor
 * hands a group to be stored; the row keeps only their config ids.
 */
public class GroupDBModel extends SyncableModel {

    public static final Creator<GroupDBModel> CREATOR = new ModelCreator<>(GroupDBModel.class, GroupDBModel::new);

    private String mTitle;
    private Long mParentGroupId;
    private Long mSshConfigId;
    private Long mTelnetConfigId;
    /**
     * Marked transient and never written to a row; a group read from a cursor always has both
     * config objects null.
     */
    private transient SshProperties mSshConfig;
    private transient TelnetProperties mTelnetConfig;
    /**
     * Not read from the cursor or written to a row; it stays 0 until a caller sets it.
     */
    private int mCountAllNestedHosts;

    public GroupDBModel(String title) {
        mTitle = title;
    }

    /**
     * A null parent gives a top-level group with a null parent id; otherwise only the parent's
     * database id is kept, so a parent not yet stored passes whatever id it currently holds.
     */
    public GroupDBModel(String title, SshProperties sshConfig, TelnetProperties telnetConfig,
                        GroupDBModel parentGroup) {
        mTitle = title;
        mSshConfig = sshConfig;
        mTelnetConfig = telnetConfig;
        mParentGroupId = parentGroup == null ? null : parentGroup.getIdInDatabase();
    }

    /**
     * Fills only the persisted columns; the config objects and the nested host count keep their
     * defaults.
     */
    public GroupDBModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
        mParentGroupId = getLongOrNull(cursor, Column.PARENT_GROUP_ID);
        mSshConfigId = getLongOrNull(cursor, Column.SSH_CONFIG_ID);
        mTelnetConfigId = getLongOrNull(cursor, Column.TELNET_CONFIG_ID);
    }

    /**
     * The base model's values come first and this class adds its four columns, so an id that is
     * null here is written as an SQL null.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.TITLE, mTitle);
        values.put(Column.PARENT_GROUP_ID, mParentGroupId);
        values.put(Column.SSH_CONFIG_ID, mSshConfigId);
        values.put(Column.TELNET_CONFIG_ID, mTelnetConfigId);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Long getParentGroupId() {
        return mParentGroupId;
    }

    public void setParentGroupId(Long parentGroupId) {
        mParentGroupId = parentGroupId;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    public Long getTelnetConfigId() {
        return mTelnetConfigId;
    }

    public void setTelnetConfigId(Long telnetConfigId) {
        mTelnetConfigId = telnetConfigId;
    }

    public SshProperties getSshConfig() {
        return mSshConfig;
    }

    public TelnetProperties getTelnetConfig() {
        return mTelnetConfig;
    }

    public int getCountAllNestedHosts() {
        return mCountAllNestedHosts;
    }

    public void setCountAllNestedHosts(int countAllNestedHosts) {
        mCountAllNestedHosts = countAllNestedHosts;
    }

    /**
     * Two reads of the same stored group are equal; a group not stored equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof GroupDBModel && mIdInDatabase > 0
                && ((GroupDBModel) o).mIdInDatabase == mIdInDatabase;
    }

    /**
     * Folds the 64-bit id into an int, for example id 5 gives 5; unstored groups all hash to 0 but
     * stay unequal. Keep the id unchanged while the group sits in a hash-based collection, since
     * the hash follows it.
     */
    @Override
    public int hashCode() {
        return (int) (mIdInDatabase ^ (mIdInDatabase >>> 32));
    }
}
