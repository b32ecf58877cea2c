/*
 * Serves both as the Gson request body and as a Parcelable. It is mutable through setters, so the
 * same object can be sent again once setAuthyToken has added the code.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Change e-mail request: the new e-mail, the hashed password and, after a 487 answer, the
 * two-factor code.
 */
public class ChangeEmailModel implements Parcelable {

    @Expose
    @SerializedName("email")
    private String mEmail;

    @Expose
    @SerializedName("password")
    private String mPassword;

    /**
     * Not set by the constructor: it stays null until setAuthyToken runs, and under Gson's default
     * settings a null field is left out of the body.
     */
    @Expose
    @SerializedName("authy_token")
    private String mAuthyToken;

    public ChangeEmailModel(String email, String password) {
        mEmail = email;
        mPassword = password;
    }

    /**
     * Reads in the same order writeToParcel writes (email, password, then token); changing one
     * order without the other shifts every value.
     */
    protected ChangeEmailModel(Parcel in) {
        mEmail = in.readString();
        mPassword = in.readString();
        mAuthyToken = in.readString();
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getAuthyToken() {
        return mAuthyToken;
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
        dest.writeString(mEmail);
        dest.writeString(mPassword);
        dest.writeString(mAuthyToken);
    }

    /**
     * Parcelable needs this public static CREATOR to rebuild instances.
     */
    public static final Creator<ChangeEmailModel> CREATOR = new Creator<ChangeEmailModel>() {
        @Override
        public ChangeEmailModel createFromParcel(Parcel in) {
            return new ChangeEmailModel(in);
        }

        @Override
        public ChangeEmailModel[] newArray(int size) {
            return new ChangeEmailModel[size];
        }
    };
}
