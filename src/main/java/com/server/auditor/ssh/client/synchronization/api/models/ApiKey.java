/*
 * Holds the credentials that sync requests are built from and carries them between Android
 * components as a Parcelable. Gson fills the four fields by their serialized names, while
 * writeToParcel and the Parcel constructor move the same four strings in the same order. The key
 * cannot be changed after construction; the username and both salts can be replaced through
 * setters.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account's API key as the server hands it out at login: the key that authorizes requests,
 * with the salts the encryption and HMAC keys are derived with. The server leaves the username
 * out; callers copy it in.
 */
public class ApiKey implements Parcelable {

    @Expose
    @SerializedName("username")
    private String mUsername;

    @Expose
    @SerializedName("key")
    private String mKey;

    @Expose
    @SerializedName("salt")
    private String mBase64Salt;

    @Expose
    @SerializedName("hmac_salt")
    private String mBase64HMacSalt;

    public ApiKey(String username, String key, String base64Salt, String base64HMacSalt) {
        mUsername = username;
        mKey = key;
        mBase64Salt = base64Salt;
        mBase64HMacSalt = base64HMacSalt;
    }

    /**
     * Reads the strings in the order writeToParcel writes them; reordering either side would swap
     * fields, so that, for example, the key would land in the username.
     */
    protected ApiKey(Parcel in) {
        mUsername = in.readString();
        mKey = in.readString();
        mBase64Salt = in.readString();
        mBase64HMacSalt = in.readString();
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getKey() {
        return mKey;
    }

    public String getBase64Salt() {
        return mBase64Salt;
    }

    public void setBase64Salt(String base64Salt) {
        mBase64Salt = base64Salt;
    }

    public String getBase64HMacSalt() {
        return mBase64HMacSalt;
    }

    public void setBase64HmacSalt(String base64HMacSalt) {
        mBase64HMacSalt = base64HMacSalt;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeString(mKey);
        dest.writeString(mBase64Salt);
        dest.writeString(mBase64HMacSalt);
    }

    /**
     * Android rebuilds an ApiKey from a Parcel through this, using the protected constructor.
     */
    public static final Creator<ApiKey> CREATOR = new Creator<ApiKey>() {
        @Override
        public ApiKey createFromParcel(Parcel in) {
            return new ApiKey(in);
        }

        @Override
        public ApiKey[] newArray(int size) {
            return new ApiKey[size];
        }
    };
}
