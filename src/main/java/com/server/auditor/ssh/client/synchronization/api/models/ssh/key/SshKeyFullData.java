/*
 * Full SSH key record as received from the server, adding server id, local id, timestamps and
 * resource URI to the key fields. It converts itself into ContentValues for a database write.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import android.content.ContentValues;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

public class SshKeyFullData extends SshKey implements CryptoErrorInterface {

    @SerializedName(value = "id")
    @Expose
    private int mId;

    @SerializedName(value = "local_id")
    @Expose
    private Long mLocalId;

    @SerializedName(value = "updated_at")
    @Expose
    private String mUpdatedAt;

    @SerializedName(value = "resource_uri")
    @Expose
    private String mResourseUri;

    @SerializedName(value = "created_at")
    @Expose
    private String mCreatedAt;

    public String getCreatedTime() {
        return mCreatedAt;
    }

    @Override
    public int getId() {
        return mId;
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Maps the model to column names for the local store: label goes to title, updated_at to
     * datetime and the server id to id_on_server; local_id, created_at and resource_uri are not
     * included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("title", mLabel);
        values.put("privateKey", mPrivateKey);
        values.put("publicKey", mPublicKey);
        values.put("passPhrase", mPassphrase);
        values.put("datetime", getUpdatedAt());
        values.put("id_on_server", mId);
        return values;
    }
}
