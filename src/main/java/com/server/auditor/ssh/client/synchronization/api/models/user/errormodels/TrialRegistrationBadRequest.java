package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of a registration refused with 400: the errors of the username and password fields.
 */
public class TrialRegistrationBadRequest implements Parcelable {

    @Expose
    @SerializedName("username")
    private String[] mUsernameErrors;

    @Expose
    @SerializedName("password1")
    private String[] mPasswordErrors;

    protected TrialRegistrationBadRequest(Parcel in) {
        mUsernameErrors = in.createStringArray();
        mPasswordErrors = in.createStringArray();
    }

    public String getUsernameError() {
        return mUsernameErrors != null && mUsernameErrors.length > 0 ? mUsernameErrors[0] : null;
    }

    public String getPasswordError() {
        return mPasswordErrors != null && mPasswordErrors.length > 0 ? mPasswordErrors[0] : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(mUsernameErrors);
        dest.writeStringArray(mPasswordErrors);
    }

    public static final Creator<TrialRegistrationBadRequest> CREATOR = new Creator<TrialRegistrationBadRequest>() {
        @Override
        public TrialRegistrationBadRequest createFromParcel(Parcel in) {
            return new TrialRegistrationBadRequest(in);
        }

        @Override
        public TrialRegistrationBadRequest[] newArray(int size) {
            return new TrialRegistrationBadRequest[size];
        }
    };
}
