/*
 * Bulk sync item for an SSH key that carries the key's server id as id, alongside the key fields
 * and the updated_at timestamp.
 */
package com.server.auditor.ssh.client.synchronization.api.models.ssh.key;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import core.util.model.validation.ModelValidator;

public class SshKeyBulkRemote extends SshKeyBulk {

    @Expose
    @SerializedName(value = "id")
    private Long mId;

    /**
     * Converts a database model into a bulk item by running ModelValidator on the model and then
     * copying its fields, its id on the server and its updated time; unlike the SshKey
     * database-model constructor it passes null fields through unchanged.
     */
    public static final BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel> BULK_CREATOR =
            new BulkApiAdapter.BulkItemCreator<SshKeyBulk, SshKeyDBModel>() {
        @Override
        public SshKeyBulk createItem(SshKeyDBModel model) {
            ModelValidator.validate(model);
            return new SshKeyBulkRemote(model.getLabel(), model.getPassphrase(), model.getPrivateKey(),
                    model.getPublicKey(), model.getIdOnServer(), model.getUpdatedAtTime());
        }
    };

    public SshKeyBulkRemote(String label, String password, String privateKey, String publicKey, Long id, String updatedAt) {
        super(label, password, privateKey, publicKey, updatedAt);
        mId = id;
    }
}
