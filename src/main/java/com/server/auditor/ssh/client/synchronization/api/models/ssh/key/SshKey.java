/*
 * Holds an SSH key's label, passphrase, private key and public key as a Gson model whose fields
 * map to the JSON names label, passphrase, private_key and public_key, each marked with
 * EncryptedField. Instances come from the field constructor, from a database model or from a
 * Parcel. Subclasses add ids, timestamps or a set name, and those that parcel extra data write it
 * after the four strings written here.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.annotation.EncryptedField;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

public class SshKey implements Parcelable {

    @SerializedName(value = "label")
    @Expose
    @EncryptedField
    public String mLabel;

    @SerializedName(value = "passphrase")
    @Expose
    @EncryptedField
    public String mPassphrase;

    @SerializedName(value = "private_key")
    @Expose
    @EncryptedField
    public String mPrivateKey;

    @SerializedName(value = "public_key")
    @Expose
    @EncryptedField
    public String mPublicKey;

    public SshKey() {
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPassphrase() {
        return mPassphrase;
    }

    public String getPrivateKey() {
        return mPrivateKey;
    }

    public String getPublicKey() {
        return mPublicKey;
    }

    /**
     * Writes the four strings in a fixed order that the Parcel constructor reads back; subclasses
     * append their own fields after this call, so this order must not change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(mLabel);
        dest.writeString(mPassphrase);
        dest.writeString(mPrivateKey);
        dest.writeString(mPublicKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The password argument is stored as the passphrase.
     */
    public SshKey(String label, String password, String privateKey, String publicKey) {
        mLabel = label;
        mPassphrase = password;
        mPrivateKey = privateKey;
        mPublicKey = publicKey;
    }

    /**
     * Copies the database model and turns each null field into an empty string, so a model with no
     * passphrase yields an empty mPassphrase rather than null.
     */
    public SshKey(SshKeyDBModel model) {
        if (model.getLabel() != null) {
            mLabel = model.getLabel();
        } else {
            mLabel = "";
        }

        if (model.getPassphrase() != null) {
            mPassphrase = model.getPassphrase();
        } else {
            mPassphrase = "";
        }

        if (model.getPrivateKey() != null) {
            mPrivateKey = model.getPrivateKey();
        } else {
            mPrivateKey = "";
        }

        if (model.getPublicKey() != null) {
            mPublicKey = model.getPublicKey();
        } else {
            mPublicKey = "";
        }
    }

    /**
     * Reads the strings in the same order writeToParcel writes them.
     */
    protected SshKey(Parcel in) {
        this.mLabel = in.readString();
        this.mPassphrase = in.readString();
        this.mPrivateKey = in.readString();
        this.mPublicKey = in.readString();
    }
}
