/*
 * Serves as the abstract base that holds the SSH settings shared by every config model here,
 * mapped to snake_case JSON keys for Gson and written to a Parcel in one fixed order. The
 * constructor normalizes two values: a non-empty color scheme is lowercased and a null charset
 * becomes an empty string. Subclasses call super.writeToParcel and super(in) first and then add
 * their own fields, so this class's order is the prefix of every subclass's Parcel layout.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;

public abstract  class SshConfigWithoutForeign implements Parcelable {
    /**
     * Lowercased by the constructor when non-empty, e.g. "Monokai" becomes "monokai"; values set
     * by Gson or the Parcel are kept as they are.
     */
    @Expose
    @SerializedName("color_scheme")
    private String mColorScheme;

    /**
     * Never null when built through the constructor, which stores "" instead, though Gson or the
     * Parcel can still leave it null.
     */
    @Expose
    @SerializedName("charset")
    private String mCharset;

    /**
     * Boxed types let each numeric and boolean setting be null, meaning not set; they are
     * parcelled with writeValue so that null survives.
     */
    @Expose
    @SerializedName("port")
    private Integer mPort;

    @Expose
    @SerializedName("font_size")
    private Integer mFontSize;

    @Expose
    @SerializedName("strict_host_key_check")
    private Boolean mStrictHostKeyCheck;

    @Expose
    @SerializedName("use_ssh_key")
    private Boolean mUseSshKey;

    @Expose
    @SerializedName("timeout")
    private Integer mTimeout;

    @Expose
    @SerializedName("is_forward_ports")
    private Boolean mIsForwardPorts;

    @Expose
    @SerializedName("keep_alive_packages")
    private Integer mKeepAlivePackages;

    @Expose
    @SerializedName("cursor_blink")
    private Boolean mCursorBlink;

    @Expose
    @SerializedName("use_mosh")
    private Boolean mIsUseMosh;

    @Expose
    @SerializedName("mosh_server_command")
    private String mMoshServerCommand;

    @Expose
    @SerializedName("env_variables")
    @EncryptedField
    public String mEnvVariables;

    @Expose
    @SerializedName("agent_forwarding")
    private Boolean mIsUseAgentForwarding;

    /**
     * Leaves all settings null, including charset.
     */
    public SshConfigWithoutForeign() {
    }

    public SshConfigWithoutForeign(String colorScheme, Integer port, Integer fontSize, Boolean strictCheckHostKey,
                                   Boolean useSshKey, Integer timeout, Boolean isForwardPorts,
                                   Integer keepAlivePackages, String charset, Boolean cursorBlink, Boolean useMosh,
                                   String moshServerCommand, String environmentVariables, Boolean useAgentForwarding) {
        mColorScheme = colorScheme;
        // TextUtils.isEmpty is true for both null and "", so neither is lowercased.
        if(!TextUtils.isEmpty(mColorScheme)) {
            // toLowerCase without a Locale uses the device's default locale.
            mColorScheme = mColorScheme.toLowerCase();
        }
        mPort = port;
        mFontSize = fontSize;
        mStrictHostKeyCheck = strictCheckHostKey;
        mUseSshKey = useSshKey;
        mTimeout = timeout;
        mIsForwardPorts = isForwardPorts;
        mKeepAlivePackages = keepAlivePackages;
        // Replaces a null charset with "", so the JSON and the Parcel carry an empty string rather
        // than null.
        if(charset == null) {
            charset = "";
        }
        mCharset = charset;
        mCursorBlink = cursorBlink;
        mIsUseMosh = useMosh;
        mMoshServerCommand = moshServerCommand;
        mEnvVariables = environmentVariables;
        mIsUseAgentForwarding = useAgentForwarding;

    }

    public String getCharset() {
        return mCharset;
    }

    public String getColorScheme() {
        return mColorScheme;
    }

    public String getEnvVariables() {
        return mEnvVariables;
    }

    public Integer getFontSize() {
        return mFontSize;
    }

    public Integer getKeepAlivePackages() {
        return mKeepAlivePackages;
    }

    public String getMoshServerCommand() {
        return mMoshServerCommand;
    }

    public Integer getPort() {
        return mPort;
    }

    public Integer getTimeout() {
        return mTimeout;
    }

    public Boolean getUseAgentForwarding() {
        return mIsUseAgentForwarding;
    }

    public Boolean isCursorBlink() {
        return mCursorBlink;
    }

    public Boolean isIsForwardPorts() {
        return mIsForwardPorts;
    }

    public Boolean isStrictHostKeyCheck() {
        return mStrictHostKeyCheck;
    }

    public Boolean isUseMosh() {
        return mIsUseMosh;
    }

    public Boolean isUseSshKey() {
        return mUseSshKey;
    }

    /**
     * The only setter here; the other settings change only through construction, Gson or the
     * Parcel, apart from the public mEnvVariables.
     */
    public void setUseAgentForwarding(Boolean mIsUseAgentForwarding) {
        this.mIsUseAgentForwarding = mIsUseAgentForwarding;
    }

    /**
     * Reads in the same order writeToParcel writes: strings with readString, boxed values with
     * readValue so that null survives.
     */
    protected SshConfigWithoutForeign(Parcel in) {
        mColorScheme = in.readString();
        mCharset = in.readString();
        mPort = (Integer) in.readValue(Integer.class.getClassLoader());
        mFontSize = (Integer) in.readValue(Integer.class.getClassLoader());
        mStrictHostKeyCheck = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mUseSshKey = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mTimeout = (Integer) in.readValue(Integer.class.getClassLoader());
        mIsForwardPorts = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mKeepAlivePackages = (Integer) in.readValue(Integer.class.getClassLoader());
        mCursorBlink = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mIsUseMosh = (Boolean) in.readValue(Boolean.class.getClassLoader());
        mMoshServerCommand = in.readString();
        mEnvVariables = in.readString();
        mIsUseAgentForwarding = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Subclasses call this first and append their own fields, so inserting or moving a line here
     * shifts every subclass's Parcel layout too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mColorScheme);
        dest.writeString(mCharset);
        dest.writeValue(mPort);
        dest.writeValue(mFontSize);
        dest.writeValue(mStrictHostKeyCheck);
        dest.writeValue(mUseSshKey);
        dest.writeValue(mTimeout);
        dest.writeValue(mIsForwardPorts);
        dest.writeValue(mKeepAlivePackages);
        dest.writeValue(mCursorBlink);
        dest.writeValue(mIsUseMosh);
        dest.writeString(mMoshServerCommand);
        dest.writeString(mEnvVariables);
        dest.writeValue(mIsUseAgentForwarding);
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
