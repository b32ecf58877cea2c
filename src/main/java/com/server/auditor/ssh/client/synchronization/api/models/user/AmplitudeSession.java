/*
 * Carries an analytics session to the server as JSON and between Android components as a Parcel.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them, so the two
 * must always change together.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The analytics session a registration came from: session id, device id and user id.
 */
public class AmplitudeSession implements Parcelable {

    @Expose
    @SerializedName("session_id")
    private Long mSessionId;

    @Expose
    @SerializedName("device_id")
    private String mDeviceId;

    @Expose
    @SerializedName("user_id")
    private String mUserId;

    public AmplitudeSession(Long sessionId, String deviceId, String userId) {
        mSessionId = sessionId;
        mDeviceId = deviceId;
        mUserId = userId;
    }

    protected AmplitudeSession(Parcel in) {
        // readValue pairs with writeValue, which records a type tag, so a null session id survives
        // the round trip where a bare long could not.
        mSessionId = (Long) in.readValue(Long.class.getClassLoader());
        mDeviceId = in.readString();
        mUserId = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special objects such as file descriptors are flattened.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mSessionId);
        dest.writeString(mDeviceId);
        dest.writeString(mUserId);
    }

    /**
     * Parcelable requires this public static CREATOR to rebuild instances.
     */
    public static final Creator<AmplitudeSession> CREATOR = new Creator<AmplitudeSession>() {
        @Override
        public AmplitudeSession createFromParcel(Parcel in) {
            return new AmplitudeSession(in);
        }

        @Override
        public AmplitudeSession[] newArray(int size) {
            return new AmplitudeSession[size];
        }
    };
}
