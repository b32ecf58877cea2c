/*
 * Abstract base for port-forwarding rules that holds the type, bound address, local and remote
 * ports and hostname, each with its own Gson key. Values come from a raw constructor, a database
 * rule model or a Parcel, and can be changed through setters afterwards. writeToParcel and the
 * Parcel constructor share one fixed field order, and subclasses extend it by appending their own
 * fields after calling super.
 */
package com.server.auditor.ssh.client.synchronization.api.models.pfrule;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public abstract class RuleWithoutForeign implements Parcelable {

    @Expose
    @SerializedName("pf_type")
    public String mType;
    @Expose
    @SerializedName("bound_address")
    private String mBoundAddress;
    @Expose
    @SerializedName("local_port")
    private Integer mLocalPort;
    @Expose
    @SerializedName("remote_port")
    private Integer mRemotePort;
    /**
     * The hostname is marked with the project's EncryptedField annotation; none of the other rule
     * fields are.
     */
    @EncryptedField
    @Expose
    @SerializedName("hostname")
    public String mHost;

    public RuleWithoutForeign() {
    }

    public String getBoundAddress() {
        return mBoundAddress;
    }

    public String getHost() {
        return mHost;
    }

    public Integer getLocalPort() {
        return mLocalPort;
    }

    public Integer getRemotePort() {
        return mRemotePort;
    }

    public String getType() {
        return mType;
    }

    public void setBoundAddress(String boundAddress) {
        mBoundAddress = boundAddress;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setLocalPort(Integer localPort) {
        mLocalPort = localPort;
    }

    public void setRemotePort(Integer remotePort) {
        mRemotePort = remotePort;
    }

    public void setType(String type) {
        mType = type;
    }

    public RuleWithoutForeign(String mType, String mBoundAddress, Integer mLocalPort, Integer mRemotePort, String mHost) {
        this.mType = mType;
        this.mBoundAddress = mBoundAddress;
        this.mLocalPort = mLocalPort;
        this.mRemotePort = mRemotePort;
        this.mHost = mHost;
    }

    /**
     * Read order is type, local port, host, remote port, bound address. This differs from the
     * field order but must stay the same as in writeToParcel. The ports use readValue, so a null
     * port survives the round trip.
     */
    protected RuleWithoutForeign(Parcel in) {
        mType = in.readString();
        mLocalPort = (Integer) in.readValue(Integer.class.getClassLoader());
        mHost = in.readString();
        mRemotePort = (Integer) in.readValue(Integer.class.getClassLoader());
        mBoundAddress = in.readString();
    }

    /**
     * Copies each value as stored, nulls included, unlike RuleWithForeign's database constructor,
     * which turns missing strings into empty ones.
     */
    public RuleWithoutForeign(RuleDBModel ruleDBModel) {
        this.mType = ruleDBModel.getType();
        this.mBoundAddress = ruleDBModel.getBoundAddress();
        this.mLocalPort = ruleDBModel.getLocalPort();
        this.mRemotePort = ruleDBModel.getRemotePort();
        this.mHost = ruleDBModel.getHost();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeValue(mLocalPort);
        dest.writeString(mHost);
        dest.writeValue(mRemotePort);
        dest.writeString(mBoundAddress);
    }
}
