/*
 * Builds a bulk SSH config item for a config row identified by its local database id, sent in JSON
 * as "local_id" next to the references and settings handled by SshConfigBulk. Its BULK_CREATOR
 * turns an SshRemoteConfigDBModel into this item, and the Parcel code appends the id after
 * everything the superclass writes.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.VariablesConverter;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import org.apache.commons.lang3.Validate;

public class SshConfigBulkLocal extends SshConfigBulk
        implements Parcelable {

    @Expose
    @SerializedName("local_id")
    private Long mId;

    public SshConfigBulkLocal(String colorScheme, Integer port, Integer fontSize, Boolean strictHostKeyCheck,
                         Boolean useSshKey, Integer timeout, Boolean isForwardPorts, Integer keepAlivePackages,
                         String charset, Boolean cursorBlink, Boolean useMosh, String moshServerCommand, Long identityId,
                         Long proxyId, Long startupSnippetId, Long localId, String updatedAt, String environmentVariables, Boolean useAgentForwarding) {
        // Reorders arguments into SshConfigBulk's order, where charset comes after
        // moshServerCommand; localId is not passed up.
        super(colorScheme, port, fontSize, strictHostKeyCheck, useSshKey, timeout, isForwardPorts, keepAlivePackages,
                cursorBlink, useMosh, moshServerCommand, charset, identityId, proxyId, startupSnippetId, updatedAt, environmentVariables, useAgentForwarding);
        mId = localId;
    }
                       
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as a primitive after the superclass data, so mId must not be null here or
        // unboxing throws NullPointerException.
        dest.writeLong(mId);
    }

    public static final Creator<SshConfigBulkLocal> CREATOR =
            new Creator<SshConfigBulkLocal>() {
                public SshConfigBulkLocal createFromParcel(Parcel source) {
                    return new SshConfigBulkLocal(source);
                }

                public SshConfigBulkLocal[] newArray(int size) {
                    return new SshConfigBulkLocal[size];
                }
            };

    public SshConfigBulkLocal(Parcel in) {
        super(in);
        // Read last, after super(in) has consumed the superclass data, mirroring writeToParcel.
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared with SshConfigBulk as the item type, so callers get the base type back even though
     * each item is an SshConfigBulkLocal.
     */
    public static final BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshRemoteConfigDBModel> BULK_CREATOR
            = new BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshRemoteConfigDBModel>() {
        @Override
        public SshConfigBulk createItem(SshRemoteConfigDBModel item) {
            // Validate.notNull is called on the row before any field is read.
            Validate.notNull(item);
            String colorSchemeAndroidVariant = item.getColorScheme();
            // The stored scheme is converted to its API form here; the base constructor then
            // lowercases it if it is non-empty.
            String apiColorScheme = VariablesConverter.deconvertToAPIColorScheme(colorSchemeAndroidVariant);
            // getIdInDatabase supplies the local id, while the identity, proxy and snippet ids are
            // turned into references by the SshConfigBulk constructor.
            return new SshConfigBulkLocal(apiColorScheme, item.getPort(), item.getFontSize(),
                    item.isStrictCheckHostKey(), item.isUseSshKey(), item.getTimeout(), item.isIsPortForwarding(),
                    item.getKeepAlivePackages(), item.getCharset(), item.isIsCursorBlink(), item.isUseMosh(),
                    item.getMoshServerCommand(), item.getIdentityId(), item.getProxyId(), item.getStartupSnippetId(),
                    item.getIdInDatabase(), item.getUpdatedAtTime(), item.getEnvironmentVariables(), item.isUseAgentForwarding());
        }
    };
}
