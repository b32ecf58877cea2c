/*
 * Carries this device's registration to and from the server as JSON, with Gson mapping each field
 * to its serialized name. Callers fill it through the setters, which line up with
 * MobileDeviceHelper's getters. The only value read back is the id the server assigns, a Long that
 * stays null when the JSON has none.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A device of the account as the server knows it: this install's token, its system, name and
 * push token, and whether it is active.
 */
public class MobileDevice {

    @Expose
    @SerializedName("id")
    private Long mId;

    @Expose
    @SerializedName("token")
    private String mToken;

    @Expose
    @SerializedName("os_version")
    private String mOsVersion;

    @Expose
    @SerializedName("mobile_type")
    private String mMobileType;

    @Expose
    @SerializedName("name")
    private String mName;

    @Expose
    @SerializedName("sub_name")
    private String mSubName;

    /**
     * A primitive, so it is false until setActive is called or the JSON sets it.
     */
    @Expose
    @SerializedName("is_active")
    private boolean mActive;

    @Expose
    @SerializedName("push_token")
    private String mPushToken;

    public Long getId() {
        return mId;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public void setOsVersion(String osVersion) {
        mOsVersion = osVersion;
    }

    public void setMobileType(String mobileType) {
        mMobileType = mobileType;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSubName(String subName) {
        mSubName = subName;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }
}
