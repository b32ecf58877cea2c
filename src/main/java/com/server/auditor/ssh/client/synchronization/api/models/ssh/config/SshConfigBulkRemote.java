/*
 * Builds a bulk SSH config item for a config that already exists on the server, carrying its
 * server id as "id" in the JSON alongside the settings and references handled by SshConfigBulk.
 * BULK_CREATOR builds it from an SshRemoteConfigDBModel, and its Parcel code appends the id after
 * the superclass data.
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

public class SshConfigBulkRemote extends SshConfigBulk
        implements Parcelable {

    /**
     * Filled from getIdOnServer by BULK_CREATOR.
     */
    @Expose
    @SerializedName("id")
    private Long mId;

    public SshConfigBulkRemote(String colorScheme, Integer port, Integer fontSize, Boolean strictHostKeyCheck,
                         Boolean useSshKey, Integer timeout, Boolean isForwardPorts, Integer keepAlivePackages,
                         String charset, Boolean cursorBlink, Boolean useMosh, String moshServerCommand, Long identityId,
                         Long proxyId, Long startupSnippetId, Long id, String updatedAt, String environmentVariables, Boolean useAgentForwarding) {
        // Forwards in SshConfigBulk's argument order, which puts charset after moshServerCommand;
        // the id stays in this class.
        super(colorScheme, port, fontSize, strictHostKeyCheck, useSshKey, timeout, isForwardPorts, keepAlivePackages,
                cursorBlink, useMosh, moshServerCommand, charset, identityId, proxyId, startupSnippetId, updatedAt, environmentVariables, useAgentForwarding);
        mId = id;
    }
                       
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must be non-null, since writeLong unboxes it and a null throws NullPointerException; it
        // is written last, matching the read in the Parcel constructor.
        dest.writeLong(mId);
    }

    public static final Creator<SshConfigBulkRemote> CREATOR =
            new Creator<SshConfigBulkRemote>() {
                public SshConfigBulkRemote createFromParcel(Parcel source) {
                    return new SshConfigBulkRemote(source);
                }

                public SshConfigBulkRemote[] newArray(int size) {
                    return new SshConfigBulkRemote[size];
                }
            };

    public SshConfigBulkRemote(Parcel in) {
        super(in);
        // Read after super(in) has consumed the superclass data.
        mId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshRemoteConfigDBModel> BULK_CREATOR
            = new BulkApiAdapter.BulkItemCreator<SshConfigBulk, SshRemoteConfigDBModel>() {
        @Override
        public SshConfigBulk createItem(SshRemoteConfigDBModel item) {
            // Validate.notNull throws NullPointerException for a null row before any getter runs.
            Validate.notNull(item);
            String colorSchemeAndroidVariant = item.getColorScheme();
            // Converts the stored color scheme to the API form before the base constructor
            // lowercases it.
            String apiColorScheme = VariablesConverter.deconvertToAPIColorScheme(colorSchemeAndroidVariant);
            // Same build as SshConfigBulkLocal's creator, except that getIdOnServer supplies the
            // id.
            return new SshConfigBulkRemote(apiColorScheme, item.getPort(), item.getFontSize(),
                    item.isStrictCheckHostKey(), item.isUseSshKey(), item.getTimeout(), item.isIsPortForwarding(),
                    item.getKeepAlivePackages(), item.getCharset(), item.isIsCursorBlink(), item.isUseMosh(),
                    item.getMoshServerCommand(), item.getIdentityId(), item.getProxyId(), item.getStartupSnippetId(),
                    item.getIdOnServer(), item.getUpdatedAtTime(), item.getEnvironmentVariables(), item.isUseAgentForwarding());
        }
    };
}
