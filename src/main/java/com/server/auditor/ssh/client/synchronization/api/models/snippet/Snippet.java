/*
 * Holds the fields shared by every snippet sync model: label, script and auto-close flag, with
 * their JSON keys and parcel layout. Subclasses call a base constructor first and write their own
 * fields after super.writeToParcel, so base fields always lead a parcel.
 */
package com.server.auditor.ssh.client.synchronization.api.models.snippet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

public abstract class Snippet implements Parcelable {

    @EncryptedField
    @Expose
    @SerializedName(value = "label")
    public String mLabel;

    /**
     * Kept in mExpression but sent under the JSON key "script".
     */
    @EncryptedField
    @Expose
    @SerializedName(value = "script")
    public String mExpression;

    /**
     * Boxed, so null survives parceling through writeValue and readValue.
     */
    @Expose
    @SerializedName(value = "auto_close")
    public Boolean mAutoClose;

    public Snippet() {
    }

    public Boolean getAutoClose() {
        return mAutoClose;
    }

    public String getExpression() {
        return mExpression;
    }

    public String getLabel() {
        return mLabel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor, which reads label, then script, then
        // flag.
        dest.writeString(this.mLabel);
        dest.writeString(this.mExpression);
        dest.writeValue(this.mAutoClose);
    }

    public Snippet(String label, String expression, Boolean autoClose) {
        mLabel = label;
        mExpression = expression;
        mAutoClose = autoClose;
    }

    /**
     * The DB title becomes the label, and the close-after-run default becomes the flag.
     */
    public Snippet(SnippetDBModel model) {
        this.mLabel = model.getTitle();
        this.mExpression = model.getExpression();
        this.mAutoClose = model.getCloseAfterRunDefault();
    }

    public Snippet(Parcel in) {
        this.mLabel = in.readString();
        this.mExpression = in.readString();
        this.mAutoClose = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }
}
