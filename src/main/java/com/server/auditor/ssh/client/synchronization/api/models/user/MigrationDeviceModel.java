/*
 * Request body holding only a push token, usable both as Gson JSON and as a Parcel. The
 * no-argument constructor leaves the token null until setPushToken runs. Under Gson's default
 * settings a null token is left out of the body.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request that registers this device with an old-style key and gets a new API key back.
 */
public class MigrationDeviceModel implements Parcelable {

    @Expose
    @SerializedName("push_token")
    private String mPushToken;

    public MigrationDeviceModel() {
    }

    /**
     * Reads the single string that writeToParcel writes; readString returns null for a null token.
     */
    protected MigrationDeviceModel(Parcel in) {
        mPushToken = in.readString();
    }

    public void setPushToken(String pushToken) {
        mPushToken = pushToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPushToken);
    }

    /**
     * Parcelable needs this public static CREATOR.
     */
    public static final Creator<MigrationDeviceModel> CREATOR = new Creator<MigrationDeviceModel>() {
        @Override
        public MigrationDeviceModel createFromParcel(Parcel in) {
            return new MigrationDeviceModel(in);
        }

        @Override
        public MigrationDeviceModel[] newArray(int size) {
            return new MigrationDeviceModel[size];
        }
    };
}
