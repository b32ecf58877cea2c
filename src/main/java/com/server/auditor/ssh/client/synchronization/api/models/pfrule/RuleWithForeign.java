/*
 * Port-forwarding rule model that adds the server-side id of its host to the five rule fields
 * inherited from RuleWithoutForeign, for Gson exchange and Android parcelling. A rule can be built
 * from raw values, from string ports, or from a database rule plus its host, and the last of these
 * checks that the two belong together. Parcelling writes the parent's fields first and the host id
 * last, and the Parcel constructor reads them back in that same order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class RuleWithForeign extends RuleWithoutForeign {


    /**
     * Id of the host on the server, sent under the JSON key "server"; it is 0 when the rule is
     * built without a host id.
     */
    @Expose
    @SerializedName("server")
    private long mHostId;

    public RuleWithForeign() {
    }

    public long getHostId() {
        return mHostId;
    }

    public RuleWithForeign(String mType, String mBoundAddress, Integer mLocalPort, Integer mRemotePort, String mHost, long mHostId) {
        super(mType, mBoundAddress, mLocalPort, mRemotePort, mHost);
        this.mHostId = mHostId;
    }

    /**
     * Ports are parsed with Integer.valueOf, so a null or non-numeric string such as "22a" throws
     * NumberFormatException.
     */
    public RuleWithForeign(String mType, String mBoundAddress, String mLocalPort, String mRemotePort, String mHost, long mHostId) {
        this(mType, mBoundAddress, Integer.valueOf(mLocalPort), Integer.valueOf(mRemotePort), mHost, mHostId);
    }

    public RuleWithForeign(String mType, String mBoundAddress, Integer mLocalPort, Integer mRemotePort, String mHost) {
        this(mType, mBoundAddress, mLocalPort, mRemotePort, mHost, 0);
    }

    /**
     * Type, host and bound address start as empty strings and are replaced only by non-null
     * database values, so a missing value ends up as "" rather than null. The host id stored is
     * the server id, while the match check compares the rule's host id with the host's database id
     * and throws IllegalArgumentException if they differ.
     */
    public RuleWithForeign(RuleDBModel ruleDBModel, HostDBModel hostDBModel) {
        this("", "", ruleDBModel.getLocalPort(), ruleDBModel.getRemotePort(), "", hostDBModel.getIdOnServer());
        if (ruleDBModel.getHostId() != hostDBModel.getIdInDatabase()) {
            throw new IllegalArgumentException("uri id in rule not the same as connection id");
        } else {
            if (ruleDBModel.getType() != null) {
                super.setType(ruleDBModel.getType());
            }
            if (ruleDBModel.getHost() != null) {
                super.setHost(ruleDBModel.getHost());
            }
            if (ruleDBModel.getBoundAddress() != null) {
                super.setBoundAddress(ruleDBModel.getBoundAddress());
            }
        }
    }

    protected RuleWithForeign(Parcel in) {
        super(in);
        mHostId = in.readLong();
    }

    public static final Creator<RuleWithForeign> CREATOR = new Creator<RuleWithForeign>() {
        @Override
        public RuleWithForeign createFromParcel(Parcel in) {
            return new RuleWithForeign(in);
        }

        @Override
        public RuleWithForeign[] newArray(int size) {
            return new RuleWithForeign[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mHostId);
    }
}
