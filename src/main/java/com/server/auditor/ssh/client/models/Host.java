/*
 * Turns a stored host row and its separately read ssh, telnet and local configs into a working
 * connection with its group and usage counters. It turns the result back into a row with toDBModel
 * for a new one or patchHostDBModel for an existing one. Its equality and hashing rest only on the
 * database id, so unsaved hosts are distinct objects. Only the base fields and the dates and
 * counter go into a Parcel. After a round trip the group, config ids and progress flags are back
 * at their defaults.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

/**
 * A stored host as the app uses it: the row's values with its configs read into properties and
 * its group. Its id is the row's local id (-1 before it is stored).
 */
public class Host extends BaseConnection {

    public static final Creator<Host> CREATOR = new Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    /**
     * Used only by patchHostDBModel to find the group id. toDBModel takes the group id as an
     * argument instead.
     */
    private GroupDBModel mGroup;
    private String mInteractionDate;
    private String mRecentConnectionDate;
    private int mUseCounter;
    private Long mSshConfigId;
    private Long mTelnetConfigId;
    private Long mLocalConfigId;
    /**
     * These two flags are neither parcelled nor copied by cloneConnection, so they read false in
     * any copy.
     */
    private boolean mInProgress;
    private boolean mSucceeded;

    public Host(String host) {
        // The Boolean cast picks the seven-argument constructor, because a bare null would also
        // match the one that takes String osName.
        this(host, null, null, null, null, null, (Boolean) null);
    }

    public Host(String host, String alias, SshProperties sshProperties) {
        this(host, alias, sshProperties, null, null, null, (Boolean) null);
    }

    public Host(String host, String alias, LocalProperties localProperties) {
        this(host, alias, null, null, localProperties, null, (Boolean) null);
    }

    public Host(String host, String alias, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties,
                GroupDBModel group, Boolean backspaceType) {
        super(host, alias, sshProperties, telnetProperties, localProperties);
        mGroup = group;
        mBackspaceType = backspaceType;
        // A local shell gets the android icon. The osName and row constructors overwrite this
        // afterwards.
        if (localProperties != null) {
            mOsModelType = OsIconProvider.OsModelType.android;
        }
    }

    public Host(String host, String alias, SshProperties sshProperties,
                TelnetProperties telnetProperties, LocalProperties localProperties,
                GroupDBModel group, String osName, Boolean backspaceType) {
        this(host, alias, sshProperties, telnetProperties, localProperties, group, backspaceType);
        // Replaces the android default set above, even for local properties.
        mOsModelType = OsIconProvider.getOsModelType(osName);
    }

    /**
     * The host of a stored row, with the properties read from its configs.
     */
    public Host(HostDBModel model, SshProperties sshProperties, TelnetProperties telnetProperties,
                LocalProperties localProperties, GroupDBModel group) {
        this(model.getAddress(), model.getTitle(), sshProperties, telnetProperties, localProperties,
                group, model.getBackspaceType());
        // The host id mirrors the row id. setId keeps the two in step afterwards.
        mId = model.getIdInDatabase();
        mHostId = mId;
        mOsModelType = model.getOsModelType();
        mInteractionDate = model.getInteractionDate();
        mRecentConnectionDate = model.getRecentConnectionDate();
        mUseCounter = model.getUseCounter();
        mSshConfigId = model.getSshConfigId();
        mTelnetConfigId = model.getTelnetConfigId();
        mLocalConfigId = model.getLocalConfigId();
    }

    public Host(Connection connection) {
        // Copies only the base fields. cloneConnection fills in the rest.
        super(connection);
    }

    protected Host(Parcel in) {
        // Base fields come first. The three fields here must be read in the order writeToParcel
        // appends them.
        super(in);
        mInteractionDate = in.readString();
        mRecentConnectionDate = in.readString();
        mUseCounter = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mInteractionDate);
        dest.writeString(mRecentConnectionDate);
        dest.writeInt(mUseCounter);
    }

    @Override
    public Connection cloneConnection() {
        // Shares the group object with the source but has its own property copies through the base
        // copy constructor.
        Host host = new Host(this);
        host.mGroup = mGroup;
        host.mInteractionDate = mInteractionDate;
        host.mRecentConnectionDate = mRecentConnectionDate;
        host.mUseCounter = mUseCounter;
        host.mSshConfigId = mSshConfigId;
        host.mTelnetConfigId = mTelnetConfigId;
        host.mLocalConfigId = mLocalConfigId;
        return host;
    }

    @Override
    public void setId(long id) {
        // Overrides the base setter so that mHostId always follows mId.
        mId = id;
        mHostId = id;
    }

    /**
     * The title, or the address when the host has none.
     */
    public String getHeaderText() {
        return android.text.TextUtils.isEmpty(mAlias) ? mHost : mAlias;
    }

    public long getIdInDatabase() {
        return mId;
    }

    /**
     * Dates and config ids come from the arguments rather than from this object's fields, so the
     * caller decides what is stored.
     */
    public HostDBModel toDBModel(Long sshConfigId, Long telnetConfigId, Long localConfigId,
                                 Long groupId, String recentConnectionDate, String interactionDate) {
        HostDBModel model = new HostDBModel(mAlias, mHost, mOsModelType, groupId, sshConfigId,
                telnetConfigId, localConfigId, recentConnectionDate, interactionDate);
        model.setBackspaceType(mBackspaceType);
        model.setUseCounter(mUseCounter);
        return model;
    }

    /**
     * The stored row with this host's title, address, OS, group and backspace setting written
     * over it; its config ids and sync state stay.
     */
    public HostDBModel patchHostDBModel(HostDBModel model) {
        model.setTitle(mAlias);
        model.setAddress(mHost);
        model.setOsModelType(mOsModelType);
        // A host with no group writes a null group id, which clears any group on the row.
        model.setGroupId(mGroup == null ? null : mGroup.getIdInDatabase());
        model.setBackspaceType(mBackspaceType);
        return model;
    }

    public GroupDBModel getGroup() {
        return mGroup;
    }

    public void setGroup(GroupDBModel group) {
        mGroup = group;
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

    public int getUseCounter() {
        return mUseCounter;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public Long getTelnetConfigId() {
        return mTelnetConfigId;
    }

    public Long getLocalConfigId() {
        return mLocalConfigId;
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public void setInProgress(boolean inProgress) {
        mInProgress = inProgress;
    }

    public boolean isSucceeded() {
        return mSucceeded;
    }

    public void setSucceeded(boolean succeeded) {
        mSucceeded = succeeded;
    }

    @Override
    public boolean equals(Object o) {
        // Reads as (same class type, same id and id not -1) or same object, so two unsaved hosts
        // are equal only when they are the same instance.
        return o instanceof Host && ((Host) o).mId == mId && mId != -1 || this == o;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int. For unsaved hosts, -1 ^ (-1 >>> 32) is
        // 0xFFFFFFFF00000000, which casts to 0, so they all share hash 0. That agrees with equals.
        return (int) (mId ^ (mId >>> 32));
    }
}
