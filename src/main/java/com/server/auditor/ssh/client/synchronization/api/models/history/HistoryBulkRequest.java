/*
 * Request body that pairs history records to upload, under objects, with ids to delete, under
 * deleted; the constructor keeps the given list references as they are.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryBulkRequest {

    @SerializedName(value = "objects")
    private List<HistoryBaseModel> mObjects;

    @SerializedName(value = "deleted")
    private List<Long> mDeleted;

    public HistoryBulkRequest(List<HistoryBaseModel> objects, List<Long> deleted) {
        this.mObjects = objects;
        this.mDeleted = deleted;
    }
}
