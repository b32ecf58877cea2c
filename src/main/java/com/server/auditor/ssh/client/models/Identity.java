/*
 * Carries login details and writes them to and from a Parcel, with the SSH key written field by
 * field. There are two entry points. The static writeToParcel and readFromParcel pair adds a
 * leading null-marker byte for the whole identity. The Parcelable writeToParcel and CREATOR pair
 * does not. A stream must be read with the same pair that wrote it, or every later field shifts.
 * Equality covers id, visibility, title, user name and password, but not the key or group title.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * Login details: title, user name, password and SSH key. An invisible identity belongs to a
 * single host or group and is not listed in the keychain. The group title names the group an
 * inherited identity comes from.
 */
public class Identity implements Authentication, android.os.Parcelable {

    private String mTitle;
    private String mUsername;
    private String mPassword;
    private SshKeyDBModel mSshKey;
    /**
     * -1 means the identity is not stored, matching what setId(null) gives.
     */
    private long mId = -1;
    private boolean mIsVisible;
    private String mGroupTitle;

    public Identity() {
    }

    public Identity(String username, String password, SshKeyDBModel sshKey, boolean isVisible) {
        mUsername = username;
        mPassword = password;
        mSshKey = sshKey;
        mIsVisible = isVisible;
    }

    /**
     * The delegated call leaves mTitle null and mId at -1, so they are set after it.
     */
    public Identity(String title, String username, String password, SshKeyDBModel sshKey, long id,
                    boolean isVisible) {
        this(username, password, sshKey, isVisible);
        mTitle = title;
        mId = id;
    }

    /**
     * Copies the strings and flags but shares the same SshKeyDBModel object with the source.
     */
    public Identity(Identity identity) {
        this(identity.mTitle, identity.mUsername, identity.mPassword, identity.mSshKey,
                identity.mId, identity.mIsVisible);
        mGroupTitle = identity.mGroupTitle;
    }

    Identity(Parcel in) {
        mTitle = in.readString();
        mUsername = in.readString();
        mPassword = in.readString();
        mId = in.readLong();
        mIsVisible = in.readByte() != 0;
        mGroupTitle = in.readString();
        // The byte written by the instance writeToParcel says whether key fields follow. Java
        // evaluates the arguments left to right, so the six strings are taken in the order they
        // were written.
        if (in.readByte() != 0) {
            mSshKey = new SshKeyDBModel(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
            // The two database ids follow the strings, in the order written below.
            mSshKey.setIdInDatabase(in.readLong());
            mSshKey.setIdOnServer(in.readLong());
        }
    }

    void writeToParcel(Parcel dest) {
        dest.writeString(mTitle);
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeLong(mId);
        dest.writeByte((byte) (mIsVisible ? 1 : 0));
        dest.writeString(mGroupTitle);
        dest.writeByte((byte) (mSshKey != null ? 1 : 0));
        if (mSshKey != null) {
            dest.writeString(mSshKey.getLabel());
            dest.writeString(mSshKey.getPassphrase());
            dest.writeString(mSshKey.getPrivateKey());
            dest.writeString(mSshKey.getPublicKey());
            dest.writeString(mSshKey.getKeyType());
            dest.writeString(mSshKey.getDateTime());
            dest.writeLong(mSshKey.getIdInDatabase());
            dest.writeLong(mSshKey.getIdOnServer());
        }
    }

    public static void writeToParcel(Parcel dest, Identity identity) {
        // Writes a presence byte first, so that readFromParcel can return null for a null
        // identity.
        dest.writeByte((byte) (identity != null ? 1 : 0));
        if (identity != null) {
            identity.writeToParcel(dest);
        }
    }

    public static Identity readFromParcel(Parcel in) {
        // Must only read streams written by the static writeToParcel, because CREATOR does not
        // expect the leading byte.
        return in.readByte() != 0 ? new Identity(in) : null;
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

    @Override
    public SshKeyDBModel getSshKey() {
        return mSshKey;
    }

    public void setSshKey(SshKeyDBModel sshKey) {
        mSshKey = sshKey;
    }

    public long getId() {
        return mId;
    }

    /**
     * A null id marks the identity as not stored.
     */
    public void setId(Long id) {
        // Unboxes only after the null check, so a null id cannot throw.
        mId = id == null ? -1 : id;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    public String getGroupTitle() {
        return mGroupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        mGroupTitle = groupTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Identity)) return false;
        Identity other = (Identity) o;
        return mId == other.mId && mIsVisible == other.mIsVisible
                && android.text.TextUtils.equals(mTitle, other.mTitle)
                && android.text.TextUtils.equals(mUsername, other.mUsername)
                && android.text.TextUtils.equals(mPassword, other.mPassword);
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields that equals compares, so equal identities always hash alike.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mUsername != null ? mUsername.hashCode() : 0);
        return 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
    }

    /** What the identity signs in with, as the keychain list shows it. */
    public enum Type { Key, Password, Username }

    public Type getType() {
        // A key takes precedence even when a password is also set. A null or empty password with
        // no key gives Username.
        if (mSshKey != null) return Type.Key;
        return android.text.TextUtils.isEmpty(mPassword) ? Type.Username : Type.Password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes no presence byte, so it pairs with CREATOR and not with readFromParcel.
        writeToParcel(dest);
    }

    public static final Creator<Identity> CREATOR = new Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel in) {
            return new Identity(in);
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };
}
