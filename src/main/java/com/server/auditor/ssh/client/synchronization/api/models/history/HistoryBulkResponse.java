/*
 * Read-only Gson target for a bulk history reply: the returned records under objects, the deleted
 * ids under deleted, and the string under now. It has no setters, so only deserialization fills
 * it.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryBulkResponse {

    @SerializedName(value = "deleted")
    private List<Integer> mDeleted;

    @SerializedName(value = "now")
    private String mNow;

    @SerializedName(value = "objects")
    private List<HistoryRemote> mObjects;

    public List<Integer> getDeleted() {
        return mDeleted;
    }

    public String getNow() {
        return mNow;
    }

    public List<HistoryRemote> getObjects() {
        return mObjects;
    }
}
