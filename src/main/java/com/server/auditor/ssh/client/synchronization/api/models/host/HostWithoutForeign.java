/*
 * Holds the host fields shared by the host sync models, with Gson names that match the server
 * payload: address, label, OS name, icon, interaction date and backspace mode. A subclass adds its
 * own fields by calling the Parcel constructor first and writing after writeToParcel's six
 * strings, so both sides keep the same order. The class is abstract and leaves describeContents to
 * its subclasses.
 */
package com.server.auditor.ssh.client.synchronization.api.models.host;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.utils.AppUtils;

public abstract class HostWithoutForeign implements Parcelable {
    @Expose
    @EncryptedField
    @SerializedName(value = "address")
    public String mAddress;
    @Expose
    @SerializedName(value = "os_name")
    public String mOsName;
    @Expose
    @EncryptedField
    @SerializedName(value = "label")
    public String mLabel;
    @SerializedName(value = "icon")
    public String mIcon;
    @Expose
    @SuppressWarnings("UnusedDeclaration")
    @SerializedName(value = "interaction_date")
    private String mInteractionDate;
    @Expose
    @SerializedName(value = "backspace")
    private String mBackspaceType;

    private static final String DEFAULT_BACKSPACE = "default";
    public static final String LEGACY_BACKSPACE = "legacy";

    public String getAddress() {
        return mAddress;
    }

    public String getBackspaceType() {
        return mBackspaceType;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getInteractionDate() {
        return mInteractionDate;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getOsName() {
        return mOsName;
    }

    public HostWithoutForeign(String address, String label, String os_name, String logo_asset,
                           String interaction_date, Boolean is_legacy_backspace) {
        mAddress = address;
        mOsName = os_name;
        mLabel = label;
        // The icon passes through AppUtils.nullToEmpty here and again when it is read from a
        // parcel, so both ways of building a host treat it the same.
        mIcon = AppUtils.nullToEmpty(logo_asset);
        mInteractionDate = interaction_date;
        // Unboxing a null flag throws NullPointerException. True stores "legacy" and false stores
        // "default".
        if (is_legacy_backspace) {
            mBackspaceType = LEGACY_BACKSPACE;
        } else {
            mBackspaceType = DEFAULT_BACKSPACE;
        }
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mAddress);
        parcel.writeString(mOsName);
        parcel.writeString(mLabel);
        parcel.writeString(mIcon);
        parcel.writeString(mInteractionDate);
        parcel.writeString(mBackspaceType);
    }

    public HostWithoutForeign(Parcel in) {
        mAddress = in.readString();
        mOsName = in.readString();
        mLabel = in.readString();
        mIcon = AppUtils.nullToEmpty(in.readString());
        mInteractionDate = in.readString();
        mBackspaceType = in.readString();
    }

    /**
     * Every field stays null, including the backspace type.
     */
    public HostWithoutForeign() {
    }

}
