/*
 * Maps a host between a cursor row and ContentValues on top of the synced base model. Besides the
 * descriptive fields it keeps nullable ids of its group and of its ssh, telnet and local configs,
 * and the has*Config checks read only whether those ids are set. Nullable database columns are
 * turned into Java defaults on read where the field is primitive: a missing use counter becomes 0,
 * while the backspace setting stays a nullable Boolean so "not set" survives a round trip.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.icons.OsIconProvider;

/**
 * A row of the hosts table: what the host is (title, address, OS, icon), where it sits (group)
 * and the ids of its ssh, telnet and local configs.
 */
public class HostDBModel extends SyncableModel {

    public static final Creator<HostDBModel> CREATOR = new ModelCreator<>(HostDBModel.class, HostDBModel::new);

    private String mTitle;
    private String mAddress;
    /**
     * Starts at none so a host that never set an OS still has a name for toContentValues to write.
     */
    private OsIconProvider.OsModelType mOsModelType = OsIconProvider.OsModelType.none;
    private String mIcon;
    private Long mGroupId;
    private Long mSshConfigId;
    private Long mTelnetConfigId;
    private Long mLocalConfigId;
    private String mInteractionDate;
    private String mRecentConnectionDate;
    private int mUseCounter;
    /**
     * A Boolean rather than a boolean: null means the row has no value, and toContentValues writes
     * that null back instead of turning it into false.
     */
    private Boolean mBackspaceType;

    /**
     * The icon, use counter and backspace setting are not taken here; they start as null, 0 and
     * null.
     */
    public HostDBModel(String title, String address, OsIconProvider.OsModelType osModelType,
                       Long groupId, Long sshConfigId, Long telnetConfigId, Long localConfigId,
                       String recentConnectionDate, String interactionDate) {
        mTitle = title;
        mAddress = address;
        // Goes through the setter so that a null OS type becomes none.
        setOsModelType(osModelType);
        mGroupId = groupId;
        mSshConfigId = sshConfigId;
        mTelnetConfigId = telnetConfigId;
        mLocalConfigId = localConfigId;
        mRecentConnectionDate = recentConnectionDate;
        mInteractionDate = interactionDate;
    }

    public HostDBModel(Cursor cursor) {
        super(cursor);
        mTitle = getString(cursor, Column.TITLE);
        mAddress = getString(cursor, Column.ADDRESS);
        // The stored OS name is handed to OsIconProvider to turn it back into a type;
        // toContentValues writes mOsModelType.name(), the form this read takes.
        mOsModelType = OsIconProvider.getOsModelType(getString(cursor, Column.OS_NAME));
        mIcon = getString(cursor, Column.ICON);
        mGroupId = getLongOrNull(cursor, Column.GROUP_ID);
        mSshConfigId = getLongOrNull(cursor, Column.SSH_CONFIG_ID);
        mTelnetConfigId = getLongOrNull(cursor, Column.TELNET_CONFIG_ID);
        mLocalConfigId = getLongOrNull(cursor, Column.LOCAL_CONFIG_ID);
        mInteractionDate = getString(cursor, Column.INTERACTION_DATE);
        mRecentConnectionDate = getString(cursor, Column.RECENT_CONNECTION_DATE);
        // A null use counter in the row is read as 0, since the field is a primitive int.
        Integer useCounter = getIntOrNull(cursor, Column.USE_COUNTER);
        mUseCounter = useCounter == null ? 0 : useCounter;
        mBackspaceType = getBooleanOrNull(cursor, Column.BACKSPACE_TYPE);
    }

    /**
     * Calls name() on the OS type, so the field must not be null here; the constructor and setter
     * replace null with none.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put(Column.TITLE, mTitle);
        values.put(Column.ADDRESS, mAddress);
        values.put(Column.OS_NAME, mOsModelType.name());
        values.put(Column.ICON, mIcon);
        values.put(Column.GROUP_ID, mGroupId);
        values.put(Column.SSH_CONFIG_ID, mSshConfigId);
        values.put(Column.TELNET_CONFIG_ID, mTelnetConfigId);
        values.put(Column.LOCAL_CONFIG_ID, mLocalConfigId);
        values.put(Column.INTERACTION_DATE, mInteractionDate);
        values.put(Column.RECENT_CONNECTION_DATE, mRecentConnectionDate);
        values.put(Column.USE_COUNTER, mUseCounter);
        values.put(Column.BACKSPACE_TYPE, mBackspaceType);
        return values;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public OsIconProvider.OsModelType getOsModelType() {
        return mOsModelType;
    }

    /**
     * Maps null to none, keeping the OS type non-null whenever it is set through this path.
     */
    public void setOsModelType(OsIconProvider.OsModelType osModelType) {
        mOsModelType = osModelType == null ? OsIconProvider.OsModelType.none : osModelType;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public Long getGroupId() {
        return mGroupId;
    }

    public void setGroupId(Long groupId) {
        mGroupId = groupId;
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

    public Long getLocalConfigId() {
        return mLocalConfigId;
    }

    public void setLocalConfigId(Long localConfigId) {
        mLocalConfigId = localConfigId;
    }

    /**
     * Tests only whether a config id is recorded; it does not check that the config row exists.
     */
    public boolean hasSshConfig() {
        return mSshConfigId != null;
    }

    public boolean hasTelnetConfig() {
        return mTelnetConfigId != null;
    }

    public boolean hasLocalConfig() {
        return mLocalConfigId != null;
    }

    public String getInteractionDate() {
        return mInteractionDate;
    }

    public void setInteractionDate(String interactionDate) {
        mInteractionDate = interactionDate;
    }

    public String getRecentConnectionDate() {
        return mRecentConnectionDate;
    }

    public void setRecentConnectionDate(String recentConnectionDate) {
        mRecentConnectionDate = recentConnectionDate;
    }

    public int getUseCounter() {
        return mUseCounter;
    }

    public void setUseCounter(int useCounter) {
        mUseCounter = useCounter;
    }

    public Boolean getBackspaceType() {
        return mBackspaceType;
    }

    public void setBackspaceType(Boolean backspaceType) {
        mBackspaceType = backspaceType;
    }
}
