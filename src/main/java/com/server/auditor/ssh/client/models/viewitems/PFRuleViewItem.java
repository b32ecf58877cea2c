/*
 * Shows one port-forwarding rule in a list while still being a connection that can be opened. The
 * host's connection fields come from the base class, and the rule's own fields sit beside them.
 * The parcel and copy paths carry the base fields first, then the rule fields in one fixed order.
 */
package com.server.auditor.ssh.client.models.viewitems;

import android.os.Parcel;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;

/**
 * A port-forwarding rule as the rules list shows it: the rule's values over the connection of
 * its host. Its id is the rule's; active tells that a session runs it.
 */
public class PFRuleViewItem extends BaseConnection {

    public static final Creator<PFRuleViewItem> CREATOR = new PFRuleViewItemCreator();

    private String mLabel;
    private String mRuleType;
    private String mBoundAddress;
    private int mLocalPort;
    private String mForwardingHost;
    private int mRemotePort;
    private boolean mActive;

    public PFRuleViewItem(RuleDBModel rule, Host host, boolean active) {
        // The base copy takes the host's fields. mId is then replaced with the rule's id, so getId
        // names the rule, not the host.
        super(host);
        mId = rule.getIdInDatabase();
        mLabel = rule.getLabel();
        mRuleType = rule.getType();
        mBoundAddress = rule.getBoundAddress();
        mLocalPort = rule.getLocalPort();
        mForwardingHost = rule.getHost();
        mRemotePort = rule.getRemotePort();
        mActive = active;
    }

    private PFRuleViewItem(PFRuleViewItem item) {
        super(item);
        mLabel = item.mLabel;
        mRuleType = item.mRuleType;
        mBoundAddress = item.mBoundAddress;
        mLocalPort = item.mLocalPort;
        mForwardingHost = item.mForwardingHost;
        mRemotePort = item.mRemotePort;
        mActive = item.mActive;
    }

    protected PFRuleViewItem(Parcel in) {
        super(in);
        mLabel = in.readString();
        mRuleType = in.readString();
        mBoundAddress = in.readString();
        mLocalPort = in.readInt();
        mForwardingHost = in.readString();
        mRemotePort = in.readInt();
        mActive = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mLabel);
        dest.writeString(mRuleType);
        dest.writeString(mBoundAddress);
        dest.writeInt(mLocalPort);
        dest.writeString(mForwardingHost);
        dest.writeInt(mRemotePort);
        dest.writeByte((byte) (mActive ? 1 : 0));
    }

    @Override
    public Connection cloneConnection() {
        return new PFRuleViewItem(this);
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * The alias comes from the host, since the constructor never sets mAlias itself.
     */
    public String getRemoteAlias() {
        return mAlias;
    }

    public String getRuleType() {
        return mRuleType;
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * "bound:local → host:remote" for local and remote rules, "bound:local" for a dynamic one.
     */
    public String getDescription() {
        // An empty or null bound address leaves just the port. For bound "x", local 8080, host "y"
        // and remote 80 this gives "x:8080 → y:80". With no bound address it gives "8080 → y:80",
        // and as a "Dynamic Rule" just "x:8080".
        String bound = (TextUtils.isEmpty(mBoundAddress) ? "" : mBoundAddress + ":") + mLocalPort;
        if ("Dynamic Rule".equals(mRuleType)) {
            return bound;
        }
        return bound + " \u2192 " + mForwardingHost + ":" + mRemotePort;
    }

    @Override
    public boolean equals(Object o) {
        // Two items with the same rule id but different active flags are unequal, so toggling a
        // rule's active state changes equality.
        return o instanceof PFRuleViewItem && ((PFRuleViewItem) o).mId == mId
                && ((PFRuleViewItem) o).mActive == mActive;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int using only the id, so items that are equal always share
        // a hash; id 5 hashes to 5.
        return (int) (mId ^ (mId >>> 32));
    }
}
