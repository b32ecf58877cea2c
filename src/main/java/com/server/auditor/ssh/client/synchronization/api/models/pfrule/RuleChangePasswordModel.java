/*
 * Pairs one rule's values, taken from a RuleDBModel through RuleWithoutForeign, with its server id
 * and a fixed set name, and both are sent as JSON. An instance can also be rebuilt from a Parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class RuleChangePasswordModel extends RuleWithoutForeign {
    /**
     * Always pfrule_set. As a final constant it needs no Parcel entry.
     */
    @Expose
    @SerializedName("set_name")
    private final String mSetName = "pfrule_set";
    @Expose
    @SerializedName("id")
    private long mIdOnServer;

    public RuleChangePasswordModel() {
        super();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The server id follows the parent's Parcel data, and the Parcel constructor reads it at
        // the same position.
        dest.writeLong(this.mIdOnServer);
    }

    public RuleChangePasswordModel(RuleDBModel ruleDBModel, long idOnServer) {
        super(ruleDBModel);
        mIdOnServer = idOnServer;
    }

    public RuleChangePasswordModel(Parcel in) {
        super(in);
        this.mIdOnServer = in.readLong();
    }

    public static final Creator<RuleChangePasswordModel> CREATOR = new Creator<RuleChangePasswordModel>() {
        @Override
        public RuleChangePasswordModel createFromParcel(Parcel in) {
            return new RuleChangePasswordModel(in);
        }

        @Override
        public RuleChangePasswordModel[] newArray(int size) {
            return new RuleChangePasswordModel[size];
        }
    };
}
