/*
 * Login request, built with a username and password and completed through setters before it is
 * sent; it can also travel as a Parcel. Only the username and password can be read back.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login request: the username with the hashed password, the device's push token and, after a 487
 * answer, the two-factor code.
 */
public class UserAuthModel implements Parcelable {

    @Expose
    @SerializedName("username")
    private String mUsername;

    @Expose
    @SerializedName("password")
    private String mPassword;

    /**
     * Neither token is set by the constructor; both stay null until their setters run. Under
     * Gson's default settings null fields are left out, so a request sent before setAuthyToken
     * carries no authy_token key.
     */
    @Expose
    @SerializedName("push_token")
    private String mPushToken;

    @Expose
    @SerializedName("authy_token")
    private String mAuthyToken;

    public UserAuthModel(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    /**
     * Reads the four strings in the order writeToParcel writes them; keep the two in step, or
     * every value after a change shifts.
     */
    protected UserAuthModel(Parcel in) {
        mUsername = in.readString();
        mPassword = in.readString();
        mPushToken = in.readString();
        mAuthyToken = in.readString();
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }

    public void setAuthyToken(String authyToken) {
        mAuthyToken = authyToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeString(mPassword);
        dest.writeString(mPushToken);
        dest.writeString(mAuthyToken);
    }

    /**
     * Parcelable needs this public static CREATOR.
     */
    public static final Creator<UserAuthModel> CREATOR = new Creator<UserAuthModel>() {
        @Override
        public UserAuthModel createFromParcel(Parcel in) {
            return new UserAuthModel(in);
        }

        @Override
        public UserAuthModel[] newArray(int size) {
            return new UserAuthModel[size];
        }
    };
}
