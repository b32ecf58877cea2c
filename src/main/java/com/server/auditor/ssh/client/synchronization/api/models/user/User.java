/*
 * Registration request sent as Gson JSON and also passed between Android components as a Parcel.
 * Every field is fixed in the constructor, but only the username and the two passwords have
 * getters; the purchase, platform and analytics fields cannot be read back from here. The Parcel
 * form nests AmplitudeSession as its own Parcelable, so this class also depends on that class's
 * parcel layout.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registration request: e-mail as username, the hashed password twice, the analytics session and
 * the store purchase the account starts with, if any.
 */
public class User implements Parcelable {

    @Expose
    @SerializedName("username")
    private String mUsername;

    @Expose
    @SerializedName("password1")
    private String mPassword1;

    @Expose
    @SerializedName("password2")
    private String mPassword2;

    /**
     * May be null; under Gson's default settings a null session, like any null field here, is left
     * out of the body.
     */
    @Expose
    @SerializedName("amplitude_session")
    private AmplitudeSession mAmplitudeSession;

    @Expose
    @SerializedName("platform")
    private String mPlatform;

    @Expose
    @SerializedName("purchase_token")
    private String mPurchaseToken;

    @Expose
    @SerializedName("order_id")
    private String mOrderId;

    @Expose
    @SerializedName("installation_id")
    private String mInstallationId;

    @Expose
    @SerializedName("package_name")
    private String mPackageName;

    public User(String username, String password1, String password2,
                AmplitudeSession amplitudeSession, String platform, String purchaseToken,
                String orderId, String installationId, String packageName) {
        mUsername = username;
        mPassword1 = password1;
        mPassword2 = password2;
        mAmplitudeSession = amplitudeSession;
        mPlatform = platform;
        mPurchaseToken = purchaseToken;
        mOrderId = orderId;
        mInstallationId = installationId;
        mPackageName = packageName;
    }

    /**
     * Reads in the exact order writeToParcel writes, nine values in all; adding a field to one
     * method but not the other shifts every later value.
     */
    protected User(Parcel in) {
        mUsername = in.readString();
        mPassword1 = in.readString();
        mPassword2 = in.readString();
        // The class loader of AmplitudeSession lets the Parcel find that class's CREATOR.
        // writeParcelable stores a null session as a null class name, which this read turns back
        // into null.
        mAmplitudeSession = in.readParcelable(AmplitudeSession.class.getClassLoader());
        mPlatform = in.readString();
        mPurchaseToken = in.readString();
        mOrderId = in.readString();
        mInstallationId = in.readString();
        mPackageName = in.readString();
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword1() {
        return mPassword1;
    }

    public String getPassword2() {
        return mPassword2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUsername);
        dest.writeString(mPassword1);
        dest.writeString(mPassword2);
        // The flags pass through unchanged to the nested session.
        dest.writeParcelable(mAmplitudeSession, flags);
        dest.writeString(mPlatform);
        dest.writeString(mPurchaseToken);
        dest.writeString(mOrderId);
        dest.writeString(mInstallationId);
        dest.writeString(mPackageName);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
