/*
 * Carries an ssh connection's full config and moves it between the database row, a Parcel, copies
 * and the group chain. The identity, proxy and startup snippet live in their own rows. So the row
 * constructor takes them already read, and toDBModel takes their ids instead. Every field is
 * nullable, with null meaning unset, which lets mergeFrom fill it from a group config. Mosh and
 * agent forwarding read as false when unset.
 */
package com.server.auditor.ssh.client.models.properties;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.proxy.Proxy;

/**
 * The ssh settings of a host or group: port, identity, proxy, startup snippet, mosh, agent and
 * port forwarding, keep-alive, host-key check and environment variables.
 */
public class SshProperties extends ConnectionRemoteProperties implements Parcelable {

    /**
     * Builds objects from a Parcel; the reading order lives in the parcel constructor.
     */
    public static final Creator<SshProperties> CREATOR = new SshPropertiesCreator();

    /**
     * Set only from a stored row or a copy; toDBModel never writes it back and mergeFrom never
     * inherits it.
     */
    private Long mDbId;
    /**
     * Runtime state only: it is parcelled and copied, but neither stored nor inherited from a
     * group.
     */
    private Integer mHostChainSessionId;
    private Proxy mProxy;
    private Boolean mStrictCheckHostKey;
    private Boolean mUseSshKey;
    private Integer mTimeout;
    private Boolean mIsPortForwarding;
    private Integer mKeepAlivePackages;
    private Boolean mUseMosh;
    private String mMoshServerCommand;
    private String mEnvironmentVariables;
    private Boolean mUseAgentForwarding;

    public SshProperties() {
    }

    /**
     * Sets only the listed values; proxy, timeout, forwarding and the rest stay null until merged
     * or set.
     */
    public SshProperties(Integer port, String colorScheme, Integer fontSize, String charset,
                         Identity identity, Boolean useMosh, SnippetItem startupSnippet) {
        mPort = port;
        mColorScheme = colorScheme;
        mFontSize = fontSize;
        mCharset = charset;
        mIdentity = identity;
        mUseMosh = useMosh;
        mStartupSnippet = startupSnippet;
    }

    /**
     * Copies the base and remote fields, with fresh snippet and identity copies, then every ssh
     * field.
     */
    public SshProperties(SshProperties properties) {
        super(properties);
        mDbId = properties.mDbId;
        mHostChainSessionId = properties.mHostChainSessionId;
        // The proxy is copied together with its identity, so the copy can be edited apart from the
        // source.
        mProxy = properties.mProxy == null ? null : new Proxy(properties.mProxy);
        mStrictCheckHostKey = properties.mStrictCheckHostKey;
        mUseSshKey = properties.mUseSshKey;
        mTimeout = properties.mTimeout;
        mIsPortForwarding = properties.mIsPortForwarding;
        mKeepAlivePackages = properties.mKeepAlivePackages;
        mUseMosh = properties.mUseMosh;
        mMoshServerCommand = properties.mMoshServerCommand;
        mEnvironmentVariables = properties.mEnvironmentVariables;
        mUseAgentForwarding = properties.mUseAgentForwarding;
    }

    /**
     * The values of a stored config; the identity, proxy and snippet it points to are given
     * already read.
     */
    public SshProperties(SshRemoteConfigDBModel model, Identity identity, Proxy proxy,
                         SnippetItem startupSnippet) {
        // The row's own id is kept in mDbId. Its identity, proxy and snippet ids are not kept,
        // since those objects arrive whole.
        mDbId = model.getIdInDatabase();
        mPort = model.getPort();
        mColorScheme = model.getColorScheme();
        mFontSize = model.getFontSize();
        mCharset = model.getCharset();
        mIsCursorBlink = model.isIsCursorBlink();
        mIdentity = identity;
        mProxy = proxy;
        mStartupSnippet = startupSnippet;
        mStrictCheckHostKey = model.isStrictCheckHostKey();
        mUseSshKey = model.isUseSshKey();
        mTimeout = model.getTimeout();
        mIsPortForwarding = model.isIsPortForwarding();
        mKeepAlivePackages = model.getKeepAlivePackages();
        mUseMosh = model.isUseMosh();
        mMoshServerCommand = model.getMoshServerCommand();
        mEnvironmentVariables = model.getEnvironmentVariables();
        mUseAgentForwarding = model.isUseAgentForwarding();
    }

    /**
     * Reads the base and remote fields first, then these twelve in the order writeToParcel writes
     * them; the proxy goes through its own Parcelable form.
     */
    protected SshProperties(Parcel in) {
        super(in);
        mDbId = (Long) in.readValue(Long.class.getClassLoader());
        mHostChainSessionId = (Integer) in.readValue(Integer.class.getClassLoader());
        mProxy = in.readParcelable(Proxy.class.getClassLoader());
        mStrictCheckHostKey = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mUseSshKey = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mTimeout = (Integer) in.readValue(Integer.class.getClassLoader());
        mIsPortForwarding = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mKeepAlivePackages = (Integer) in.readValue(Integer.class.getClassLoader());
        mUseMosh = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mMoshServerCommand = in.readString();
        mEnvironmentVariables = in.readString();
        mUseAgentForwarding = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes after the base and remote fields, in the same order the parcel constructor reads
        // them back.
        super.writeToParcel(dest, flags);
        dest.writeValue(mDbId);
        dest.writeValue(mHostChainSessionId);
        dest.writeParcelable(mProxy, flags);
        dest.writeValue(mStrictCheckHostKey);
        dest.writeValue(mUseSshKey);
        dest.writeValue(mTimeout);
        dest.writeValue(mIsPortForwarding);
        dest.writeValue(mKeepAlivePackages);
        dest.writeValue(mUseMosh);
        dest.writeString(mMoshServerCommand);
        dest.writeString(mEnvironmentVariables);
        dest.writeValue(mUseAgentForwarding);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The stored form; the ids of the identity, proxy and startup snippet rows are given.
     */
    public SshRemoteConfigDBModel toDBModel(Long identityId, Long proxyId, Long startupSnippetId) {
        // Neither mDbId nor mHostChainSessionId is written, so the returned row carries no id of
        // its own.
        SshRemoteConfigDBModel model = new SshRemoteConfigDBModel();
        model.setPort(mPort);
        model.setColorScheme(mColorScheme);
        model.setFontSize(mFontSize);
        model.setCharset(mCharset);
        model.setIsCursorBlink(mIsCursorBlink);
        model.setStrictCheckHostKey(mStrictCheckHostKey);
        model.setUseSshKey(mUseSshKey);
        model.setTimeout(mTimeout);
        model.setIsPortForwarding(mIsPortForwarding);
        model.setKeepAlivePackages(mKeepAlivePackages);
        model.setUseMosh(mUseMosh);
        model.setMoshServerCommand(mMoshServerCommand);
        model.setEnvironmentVariables(mEnvironmentVariables);
        model.setUseAgentForwarding(mUseAgentForwarding);
        model.setIdentityId(identityId);
        model.setProxyId(proxyId);
        // The snippet row's id comes from the caller; the snippet object held here is not read.
        model.setStartupSnippetId(startupSnippetId);
        return model;
    }

    @Override
    protected void mergeFrom(ConnectionProperties parent) {
        // The base merge runs first and fills the shared and remote fields, including the
        // identity.
        super.mergeFrom(parent);
        if (parent instanceof SshProperties) {
            SshProperties ssh = (SshProperties) parent;
            // Unlike the identity, the proxy is shared with the parent, not copied. Editing it
            // after a merge therefore also changes the group's proxy object.
            if (mProxy == null) mProxy = ssh.mProxy;
            if (mStrictCheckHostKey == null) mStrictCheckHostKey = ssh.mStrictCheckHostKey;
            if (mUseSshKey == null) mUseSshKey = ssh.mUseSshKey;
            if (mTimeout == null) mTimeout = ssh.mTimeout;
            if (mIsPortForwarding == null) mIsPortForwarding = ssh.mIsPortForwarding;
            if (mKeepAlivePackages == null) mKeepAlivePackages = ssh.mKeepAlivePackages;
            if (mUseMosh == null) mUseMosh = ssh.mUseMosh;
            if (mMoshServerCommand == null) mMoshServerCommand = ssh.mMoshServerCommand;
            if (mEnvironmentVariables == null) mEnvironmentVariables = ssh.mEnvironmentVariables;
            if (mUseAgentForwarding == null) mUseAgentForwarding = ssh.mUseAgentForwarding;
        }
    }

    /**
     * Fills what this config leaves empty from the group's, keeping its own values.
     */
    public void merge(SshProperties groupProperties) {
        // For example, a host with port 2222 and a null timeout, merged with a group that has port
        // 22 and timeout 30, keeps 2222 and takes 30.
        mergeFrom(groupProperties);
    }

    @Override
    protected int getDefaultPort() {
        // The well-known ssh port, used when the port is unset or not positive.
        return 22;
    }

    /**
     * The id of the stored config these properties were read from, or null.
     */
    public Long getDbId() {
        return mDbId;
    }

    /**
     * The id of the session that opened this connection's jump-host chain, or null while none
     * is open.
     */
    public Integer getHostChainSessionId() {
        return mHostChainSessionId;
    }

    public void setHostChainSessionId(Integer hostChainSessionId) {
        mHostChainSessionId = hostChainSessionId;
    }

    /**
     * Overrides the base version, which always returns null.
     */
    public Proxy getProxy() {
        return mProxy;
    }

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    /**
     * Returns the raw Boolean; null means unset, so callers must handle it.
     */
    public Boolean isStrictCheckHostKey() {
        return mStrictCheckHostKey;
    }

    public void setStrictCheckHostKey(Boolean strictCheckHostKey) {
        mStrictCheckHostKey = strictCheckHostKey;
    }

    public Boolean isUseSshKey() {
        return mUseSshKey;
    }

    public Integer getTimeout() {
        return mTimeout;
    }

    public Boolean isIsPortForwarding() {
        return mIsPortForwarding;
    }

    public void setPortForwarding(Boolean portForwarding) {
        mIsPortForwarding = portForwarding;
    }

    /**
     * Null when neither this config nor a merged group set it.
     */
    public Integer getKeepAlivePackages() {
        return mKeepAlivePackages;
    }

    public boolean isUseMosh() {
        // Unset counts as off: null and false both give false.
        return Boolean.TRUE.equals(mUseMosh);
    }

    public void setUseMosh(Boolean useMosh) {
        mUseMosh = useMosh;
    }

    public String getMoshServerCommand() {
        return mMoshServerCommand;
    }

    public void setMoshServerCommand(String moshServerCommand) {
        mMoshServerCommand = moshServerCommand;
    }

    /**
     * Stored and parcelled as one string; no parsing happens here.
     */
    public String getEnvironmentVariables() {
        return mEnvironmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        mEnvironmentVariables = environmentVariables;
    }

    public boolean isUseAgentForwarding() {
        // Like isUseMosh, null reads as false.
        return Boolean.TRUE.equals(mUseAgentForwarding);
    }

    public void setUseAgentForwarding(Boolean useAgentForwarding) {
        mUseAgentForwarding = useAgentForwarding;
    }
}
