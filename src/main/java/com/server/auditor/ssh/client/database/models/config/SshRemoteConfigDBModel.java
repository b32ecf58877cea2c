/*
 * Holds the SSH session settings of one host or group as boxed values on top of the sync fields of
 * SyncableModel, so each field can be unset as well as set. The Cursor constructor fills every
 * field through the null-tolerant helpers of the base class, and toContentValues writes every
 * field back. The two must list the same columns for a parcel round trip through CREATOR to give
 * back an equal model.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * A row of the ssh configs table, shared by hosts and groups; a null value means the host takes it from its group.
 */
public class SshRemoteConfigDBModel extends SyncableModel {

    public static final Creator<SshRemoteConfigDBModel> CREATOR = new ModelCreator<>(SshRemoteConfigDBModel.class, SshRemoteConfigDBModel::new);

    /**
     * Integer, Boolean and Long fields are boxed so null can stand for an unset value, which
     * ContentValues stores as NULL.
     */
    private Integer mPort;
    private String mColorScheme;
    private Integer mFontSize;
    private String mCharset;
    /**
     * Boolean settings are stored as integers; on read any non-zero value becomes true and NULL
     * stays null.
     */
    private Boolean mStrictCheckHostKey;
    private Boolean mUseSshKey;
    private Integer mTimeout;
    private Boolean mIsPortForwarding;
    private Integer mKeepAlivePackages;
    private Boolean mIsCursorBlink;
    private Boolean mUseMosh;
    private String mMoshServerCommand;
    /**
     * Kept as Long so a missing id is null rather than 0.
     */
    private Long mIdentityId;
    private Long mProxyId;
    private Long mStartupSnippetId;
    private String mEnvironmentVariables;
    private Boolean mUseAgentForwarding;

    public SshRemoteConfigDBModel() {
    }

    /**
     * Every read goes through a helper that returns null for a missing or NULL column. A query
     * that selects only some columns therefore still builds a model, with the other fields left
     * null.
     */
    public SshRemoteConfigDBModel(Cursor cursor) {
        super(cursor);
        mPort = getIntOrNull(cursor, Column.PORT);
        mColorScheme = getString(cursor, Column.COLOR_SCHEME);
        mFontSize = getIntOrNull(cursor, Column.FONT_SIZE);
        mCharset = getString(cursor, Column.CHARSET);
        // For example, a stored 1 gives TRUE, 0 gives FALSE and NULL gives null.
        mStrictCheckHostKey = getBooleanOrNull(cursor, Column.STRICT_CHECK_HOST_KEY);
        mUseSshKey = getBooleanOrNull(cursor, Column.USE_SSH_KEY);
        mTimeout = getIntOrNull(cursor, Column.TIMEOUT);
        mIsPortForwarding = getBooleanOrNull(cursor, Column.IS_FORWARD_PORT);
        mKeepAlivePackages = getIntOrNull(cursor, Column.KEEP_ALIVE_PACKAGES);
        mIsCursorBlink = getBooleanOrNull(cursor, Column.IS_CUSROS_BLINK);
        mUseMosh = getBooleanOrNull(cursor, Column.IS_USE_MOSH);
        mMoshServerCommand = getString(cursor, Column.MOSH_SERVER_COMMAND);
        mIdentityId = getLongOrNull(cursor, Column.SSH_IDENTITY_ID);
        mProxyId = getLongOrNull(cursor, Column.PROXY_ID);
        // A NULL startup snippet id stays null. Here 0 would be read as a real id, unlike the link
        // models, which map NULL to 0.
        mStartupSnippetId = getLongOrNull(cursor, Column.START_UP_SNIPPET_ID);
        mEnvironmentVariables = getString(cursor, Column.ENVIRONMENT_VARIABLES);
        mUseAgentForwarding = getBooleanOrNull(cursor, Column.IS_USE_AGENT_FORWARDING);
    }

    @Override
    public ContentValues toContentValues() {
        // Every field is put, null included, so saving a model over an existing row resets any
        // unset field to NULL rather than keeping the stored value.
        ContentValues values = super.toContentValues();
        values.put(Column.PORT, mPort);
        values.put(Column.COLOR_SCHEME, mColorScheme);
        values.put(Column.FONT_SIZE, mFontSize);
        values.put(Column.CHARSET, mCharset);
        // Boolean values are put as Booleans, which SQLite keeps as 1 or 0. In a parcel,
        // ModelCreator converts them to 1 or 0 so getBooleanOrNull can read them.
        values.put(Column.STRICT_CHECK_HOST_KEY, mStrictCheckHostKey);
        values.put(Column.USE_SSH_KEY, mUseSshKey);
        values.put(Column.TIMEOUT, mTimeout);
        values.put(Column.IS_FORWARD_PORT, mIsPortForwarding);
        values.put(Column.KEEP_ALIVE_PACKAGES, mKeepAlivePackages);
        values.put(Column.IS_CUSROS_BLINK, mIsCursorBlink);
        values.put(Column.IS_USE_MOSH, mUseMosh);
        // The environment variables are kept as a single string and stored exactly as given.
        values.put(Column.MOSH_SERVER_COMMAND, mMoshServerCommand);
        values.put(Column.SSH_IDENTITY_ID, mIdentityId);
        values.put(Column.PROXY_ID, mProxyId);
        values.put(Column.START_UP_SNIPPET_ID, mStartupSnippetId);
        values.put(Column.ENVIRONMENT_VARIABLES, mEnvironmentVariables);
        values.put(Column.IS_USE_AGENT_FORWARDING, mUseAgentForwarding);
        return values;
    }

    public Integer getPort() {
        return mPort;
    }

    public void setPort(Integer port) {
        mPort = port;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public void setColorScheme(String colorScheme) {
        mColorScheme = colorScheme;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public void setFontSize(Integer fontSize) {
        mFontSize = fontSize;
    }

    public String getCharset() {
        return mCharset;
    }

    public void setCharset(String charset) {
        mCharset = charset;
    }

    /**
     * Returns a Boolean that may be null; unboxing it straight into a boolean throws
     * NullPointerException when the setting is unset.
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

    public void setUseSshKey(Boolean useSshKey) {
        mUseSshKey = useSshKey;
    }

    public Integer getTimeout() {
        return mTimeout;
    }

    public void setTimeout(Integer timeout) {
        mTimeout = timeout;
    }

    public Boolean isIsPortForwarding() {
        return mIsPortForwarding;
    }

    public void setIsPortForwarding(Boolean isPortForwarding) {
        mIsPortForwarding = isPortForwarding;
    }

    public Integer getKeepAlivePackages() {
        return mKeepAlivePackages;
    }

    public void setKeepAlivePackages(Integer keepAlivePackages) {
        mKeepAlivePackages = keepAlivePackages;
    }

    public Boolean isIsCursorBlink() {
        return mIsCursorBlink;
    }

    public void setIsCursorBlink(Boolean isCursorBlink) {
        mIsCursorBlink = isCursorBlink;
    }

    public Boolean isUseMosh() {
        return mUseMosh;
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

    public Long getIdentityId() {
        return mIdentityId;
    }

    public void setIdentityId(Long identityId) {
        mIdentityId = identityId;
    }

    public Long getProxyId() {
        return mProxyId;
    }

    public void setProxyId(Long proxyId) {
        mProxyId = proxyId;
    }

    public Long getStartupSnippetId() {
        return mStartupSnippetId;
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        mStartupSnippetId = startupSnippetId;
    }

    public String getEnvironmentVariables() {
        return mEnvironmentVariables;
    }

    public void setEnvironmentVariables(String environmentVariables) {
        mEnvironmentVariables = environmentVariables;
    }

    public Boolean isUseAgentForwarding() {
        return mUseAgentForwarding;
    }

    public void setUseAgentForwarding(Boolean useAgentForwarding) {
        mUseAgentForwarding = useAgentForwarding;
    }
}
