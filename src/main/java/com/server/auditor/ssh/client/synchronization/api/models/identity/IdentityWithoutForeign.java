/*
 * Holds the username, label and password shared by the identity models, each marked
 * @EncryptedField and exposed to Gson. Subclasses call the Parcel constructor first and then add
 * to writeToParcel, so these three strings lead the parcel in the order username, label, password.
 */
package com.server.auditor.ssh.client.synchronization.api.models.identity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;

public abstract class IdentityWithoutForeign implements Parcelable {

    @Expose
    @SerializedName(value = "username")
    @EncryptedField
    public String mUsername;
    @Expose
    @SerializedName(value = "label")
    @EncryptedField
    public String mLabel;
    @Expose
    @SerializedName(value = "password")
    @EncryptedField
    public String mPassword;

    public String getLabel() {
        return mLabel;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUsername() {
        return mUsername;
    }

    public IdentityWithoutForeign(String username, String label, String password) {
        mUsername = username;
        mLabel = label;
        mPassword = password;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The Parcel constructor reads these in the same order, so reordering either side would
        // swap the values.
        parcel.writeString(mUsername);
        parcel.writeString(mLabel);
        parcel.writeString(mPassword);
    }

    public IdentityWithoutForeign(Parcel in) {
        mUsername = in.readString();
        mLabel = in.readString();
        mPassword = in.readString();
    }

    public IdentityWithoutForeign() {
    }

}
