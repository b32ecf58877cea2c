/*
 * Port-knocking entry that carries a label and a knocking expression, sent under "label" and
 * "knocking" and both marked with EncryptedField. It can be built from raw strings, from a
 * database model whose title and expression map to label and knocking, or from a Parcel.
 * Subclasses append their own fields after these two in the parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.portknocking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

public class PortKnocking implements Parcelable {

    @Expose
    @SerializedName("label")
    @EncryptedField
    public String mLabel;

    @Expose
    @SerializedName("knocking")
    @EncryptedField
    public String mKnocking;

    public PortKnocking() {
    }

    public String getKnocking() {
        return mKnocking;
    }

    public String getLabel() {
        return mLabel;
    }

    public PortKnocking(String label, String knocking) {
        mLabel = label;
        mKnocking = knocking;
    }

    public PortKnocking(PortKnockingDBModel portKnockingDBModel) {
        mLabel = portKnockingDBModel.getTitle();
        mKnocking = portKnockingDBModel.getExpression();
    }

    /**
     * Reads label and then knocking, the same order in which writeToParcel writes them.
     */
    public PortKnocking(Parcel in) {
        mLabel = in.readString();
        mKnocking = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
        dest.writeString(mKnocking);
    }
}
