/*
 * Serializes an SSH config for a bulk sync request. It adds identity, proxy command and startup
 * snippet references and an updated-at stamp to the shared settings of SshConfigWithoutForeign.
 * The constructor passes each given row id to BulkApiAdapter.reference, stores the result in place
 * of the raw id, and records in a transient flag whether that result is a String. writeToParcel
 * writes those flags before the three references, so the Parcel constructor can read them back in
 * the same order. SshConfigBulkLocal and SshConfigBulkRemote extend it with their own id field.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;

public class SshConfigBulk extends SshConfigWithoutForeign
        implements Parcelable {

    /**
     * Typed as Object because after construction it holds either the raw Long or whatever
     * BulkApiAdapter.reference returned, which may be a String; Gson writes whichever it holds
     * under "identity".
     */
    @Expose
    @SerializedName("identity")
    private Object mIdentityId;

    /**
     * Same Object typing as mIdentityId, sent as "proxycommand".
     */
    @Expose
    @SerializedName("proxycommand")
    private Object mProxyId;

    @Expose
    @SerializedName("startup_snippet")
    private Object mSnippetId;

    @Expose
    @SerializedName("updated_at")
    public String mUpdatedAt;


    /**
     * Transient, so Gson leaves them out of the JSON; they travel only through the Parcel, where
     * each tells whether the matching reference was a String.
     */
    private transient boolean mLocalIdentityId = false;
    private transient boolean mLocalProxyId = false;
    private transient boolean mLocalSnippetId = false;

    /**
     * Stores the value without touching mLocalIdentityId, so the flag written to a Parcel is still
     * the one the constructor set.
     */
    public void setIdentityId(Object identityId) {
        mIdentityId = identityId;
    }

    /**
     * Takes charset after moshServerCommand, unlike the base constructor it forwards to;
     * subclasses must pass arguments in this order.
     */
    public SshConfigBulk(String colorScheme, Integer port, Integer fontSize, Boolean strictHostKeyCheck,
                         Boolean useSshKey, Integer timeout, Boolean isForwardPorts, Integer keepAlivePackages,
                         Boolean cursorBlink, Boolean useMosh, String moshServerCommand, String charset, Long identityId,
                         Long proxyId, Long startupSnippetId, String updatedAt, String environmentVariables, Boolean useAgentForwarding) {
        super(colorScheme, port, fontSize, strictHostKeyCheck, useSshKey, timeout, isForwardPorts, keepAlivePackages,
                charset, cursorBlink, useMosh, moshServerCommand, environmentVariables, useAgentForwarding);
        // Raw ids are stored first so a null id leaves its field null; the blocks below replace
        // non-null ids with the resolved reference.
        mIdentityId = identityId;
        mProxyId = proxyId;
        mSnippetId = startupSnippetId;
        mUpdatedAt = updatedAt;
        // For a row not on the server yet, the reference is sent as a path into the bulk set
        if (identityId != null) {
            // A row the server doesn't have yet is turned into a path such as "identity_set/42",
            // so the server can resolve it against items sent in the same bulk request.
            mIdentityId = BulkApiAdapter.reference(
                    AdapterRegistry.getInstance().getIdentityDbAdapter(), identityId, "identity_set");
            // Only a String result sets the flag; any other result type leaves it false.
            mLocalIdentityId = mIdentityId instanceof String;
        }


        // Runs after the reference is resolved and clears the value whenever identities are not
        // synced, even if the flag above was set; the Parcel then carries a null, which readValue
        // restores as null.
        if (!SyncServiceHelper.isIdentitySynced()) {
            mIdentityId = null;
        }

        // Same rule as for identity: a proxy not on the server yet becomes
        // "proxycommand_set/<id>".
        if (proxyId != null) {
            mProxyId = BulkApiAdapter.reference(
                    AdapterRegistry.getInstance().getProxyDbAdapter(), proxyId, "proxycommand_set");
            mLocalProxyId = mProxyId instanceof String;
        }


        // Snippets follow the same rule with the "snippet_set" prefix, setting mLocalSnippetId
        // when the reference is a String.
        if (startupSnippetId != null) {
            mSnippetId = BulkApiAdapter.reference(
                    AdapterRegistry.getInstance().getSnippetDbAdapter(), startupSnippetId, "snippet_set");
            mLocalSnippetId = mSnippetId instanceof String;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The three flags go first, in identity, proxy, snippet order; the Parcel constructor
        // reads them before the values, so reordering either side breaks the read.
        dest.writeBooleanArray(new boolean[]{mLocalIdentityId, mLocalProxyId, mLocalSnippetId});
        // writeValue tags each value with its type, so a Long, a String or null all come back as
        // written.
        dest.writeValue(mIdentityId);
        dest.writeValue(mProxyId);
        dest.writeValue(mSnippetId);
    }

    public static final Parcelable.Creator<SshConfigBulk> CREATOR = new Parcelable.Creator<SshConfigBulk>() {
        public SshConfigBulk createFromParcel(Parcel source) {
            return new SshConfigBulk(source);
        }

        public SshConfigBulk[] newArray(int size) {
            return new SshConfigBulk[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them: base settings, the flag array, then
     * identity, proxy and snippet. mUpdatedAt is not part of the Parcel, so it is null after this
     * constructor.
     */
    public SshConfigBulk(Parcel in) {
        super(in);
        // Length 3 matches the array writeToParcel wrote; readBooleanArray throws if the lengths
        // differ.
        boolean[] boolArray = new boolean[3];
        in.readBooleanArray(boolArray);
        mLocalIdentityId = boolArray[0];
        mLocalProxyId = boolArray[1];
        mLocalSnippetId = boolArray[2];


        // The flag only chooses the class loader handed to readValue; because writeValue tagged
        // the type, the value returns as whatever was written.
        if (mLocalIdentityId) {
            mIdentityId = in.readValue(String.class.getClassLoader());
        } else {
            mIdentityId = in.readValue(Long.class.getClassLoader());
        }

        if (mLocalProxyId) {
            mProxyId = in.readValue(String.class.getClassLoader());
        } else {

            mProxyId = in.readValue(Long.class.getClassLoader());
        }

        if (mLocalSnippetId) {
            mSnippetId = in.readValue(String.class.getClassLoader());
        } else {

            mSnippetId = in.readValue(Long.class.getClassLoader());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
