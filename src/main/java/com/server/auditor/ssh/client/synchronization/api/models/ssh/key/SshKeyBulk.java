/*
 * Extends the SSH key model with an updated_at timestamp for the bulk sync API; the local and
 * remote variants build on it and add their own id field.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SshKeyBulk extends SshKey {
    @Expose
    @SerializedName(value = "updated_at")
    public String mUpdatedAt;

    public SshKeyBulk(String label, String password, String privateKey, String publicKey, String updatedAt) {
        super(label, password, privateKey, publicKey);
        mUpdatedAt = updatedAt;
    }
}
