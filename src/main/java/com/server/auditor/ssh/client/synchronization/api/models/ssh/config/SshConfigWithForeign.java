/*
 * Carries SSH config settings with the identity, proxy command and startup snippet as plain Long
 * ids under the same JSON keys SshConfigBulk uses, with no reference resolution. Parcel data is
 * the superclass block followed by the three ids in identity, proxy, snippet order.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SshConfigWithForeign extends SshConfigWithoutForeign
        implements Parcelable {

    /**
     * Any of the three ids may be null; writeValue keeps null distinct from a number in the
     * Parcel.
     */
    @Expose
    @SerializedName("identity")
    private Long mIdentityId;

    @Expose
    @SerializedName("proxycommand")
    private Long mProxyCommandId;

    @Expose
    @SerializedName("startup_snippet")
    private Long mStartupSnippetId;

    public SshConfigWithForeign() {}

    /**
     * Takes primitives for the settings, so the boxed base fields are never null when built here;
     * only the three ids and the strings can be.
     */
    public SshConfigWithForeign(String colorScheme, int port, int fontSize, boolean strictHostKeyCheck,
                                boolean useSshKey, int timeout, boolean isForwardPorts, int keepAlivePackages,
                                String charset, boolean cursorBlink, boolean useMosh, String moshServerCommand,
                                Long identityId, Long proxyCommandId, Long startupSnippetId, String environmentVariables, boolean useAgentForwarding) {
        super(colorScheme, port, fontSize, strictHostKeyCheck, useSshKey, timeout, isForwardPorts, keepAlivePackages
                , charset, cursorBlink, useMosh, moshServerCommand, environmentVariables, useAgentForwarding);
        mIdentityId = identityId;
        mProxyCommandId = proxyCommandId;
        mStartupSnippetId = startupSnippetId;
    }

    public Long getIdentityId() {
        return mIdentityId;
    }

    public Long getProxyId() {
        return mProxyCommandId;
    }

    public Long getStartupSnippetId() {
        return mStartupSnippetId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mIdentityId);
        dest.writeValue(mProxyCommandId);
        dest.writeValue(mStartupSnippetId);
    }

    public static final Creator<SshConfigWithForeign> CREATOR =
            new Creator<SshConfigWithForeign>() {
                public SshConfigWithForeign createFromParcel(Parcel source) {
                    return new SshConfigWithForeign(source);
                }

                public SshConfigWithForeign[] newArray(int size) {
                    return new SshConfigWithForeign[size];
                }
            };

    public SshConfigWithForeign(Parcel in) {
        super(in);
        // Reads the ids in the order writeToParcel wrote them; each cast to Long holds because
        // only a Long or null was written.
        mIdentityId = (Long) in.readValue(Long.class.getClassLoader());
        mProxyCommandId = (Long) in.readValue(Long.class.getClassLoader());
        mStartupSnippetId = (Long) in.readValue(Long.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
