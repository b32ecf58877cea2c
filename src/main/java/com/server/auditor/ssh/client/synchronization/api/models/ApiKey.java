package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The sync API's credentials for a user: the authorization key and the Base64 salts from which
 * the encryption and HMAC keys are derived.
 */
public class ApiKey implements Parcelable {

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("key")
    private String key;

    @Expose
    @SerializedName("salt")
    private String base64Salt;

    @Expose
    @SerializedName("hmac_salt")
    private String base64HMacSalt;

    public ApiKey(String username, String key, String base64Salt, String base64HMacSalt) {
        this.username = username;
        this.key = key;
        this.base64Salt = base64Salt;
        this.base64HMacSalt = base64HMacSalt;
    }

    protected ApiKey(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getKey() {
        return key;
    }

    public String getBase64Salt() {
        return base64Salt;
    }

    public String getBase64HMacSalt() {
        return base64HMacSalt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(key);
        dest.writeString(base64Salt);
        dest.writeString(base64HMacSalt);
    }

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
