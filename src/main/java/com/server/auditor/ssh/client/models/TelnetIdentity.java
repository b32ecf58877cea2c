/*
 * Parcelable telnet login holding a title, username, password, an optional database id and a
 * visibility flag, changed through setters after construction. patchTelnetIdentity fills blank
 * credentials from another identity, and writeToParcel and the Parcel constructor must keep the
 * same field order for a round trip.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TelnetIdentity implements Parcelable {
    public static final Creator<TelnetIdentity> CREATOR = new TelnetIdentityCreator();
    private String mTitle;
    private String mUsername;
    private String mPassword;
    /**
     * Null means no id, and getId then returns -1.
     */
    private Long mDbId = null;
    private boolean mIsVisible;

    public TelnetIdentity() {
    }

    public TelnetIdentity(String username, String password, boolean isVisible) {
        // Title is fixed to "invisible" and mDbId stays null, so getId reports -1.
        mTitle = "invisible";
        mPassword = password;
        mUsername = username;
        mIsVisible = isVisible;
    }

    public TelnetIdentity(String title, String username, String password, long id, boolean isVisible) {
        mPassword = password;
        mTitle = title;
        mUsername = username;
        mDbId = Long.valueOf(id);
        mIsVisible = isVisible;
    }

    protected TelnetIdentity(Parcel in) {
        mTitle = in.readString();
        mUsername = in.readString();
        // readValue restores a null id as null, keeping the no-id case across the parcel.
        mDbId = (Long) in.readValue(Long.class.getClassLoader());
        mIsVisible = in.readByte() != 0;
        mPassword = in.readString();
    }

    public long getId() {
        return mDbId == null ? -1 : mDbId;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUsername() {
        return mUsername;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * A null argument does nothing; otherwise username and password are copied only where this
     * one's is null or empty, leaving title, id and visibility untouched.
     */
    public void patchTelnetIdentity(TelnetIdentity telnetIdentity) {
        if (telnetIdentity == null)
            return;

        if (TextUtils.isEmpty(getUsername())) {
            setUsername(telnetIdentity.getUsername());
        }

        if (TextUtils.isEmpty(getPassword())) {
            setPassword(telnetIdentity.getPassword());
        }
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mUsername);
        dest.writeValue(mDbId);
        // The flag travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (mIsVisible ? 1 : 0));
        dest.writeString(mPassword);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
