/*
 * Abstract base holding a group's label, which is marked @EncryptedField, and extended by every
 * group model here. Each subclass calls super.writeToParcel and super(in) first, so the label
 * always leads the parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;

public abstract class GroupWithoutForeign implements Parcelable {

    @Expose
    @SerializedName(value = "label")
    @EncryptedField
    public String mLabel;

    public GroupWithoutForeign() {
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
    }

    public GroupWithoutForeign(String label) {
        mLabel = label;
    }

    public GroupWithoutForeign(Parcel in) {
        mLabel = in.readString();
    }
}
