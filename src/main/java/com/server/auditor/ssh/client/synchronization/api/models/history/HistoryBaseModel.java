/*
 * Carries one history command record (local id, timestamp string and command text) mapped by Gson
 * to local_id, timestamp and command. Code can set the fields only through the three-argument
 * constructor.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

public class HistoryBaseModel {

    @SerializedName(value = "local_id")
    private Integer mLocalId;

    @SerializedName(value = "timestamp")
    private String mTimestamp;

    @SerializedName(value = "command")
    private String mCommand;

    /**
     * Leaves all three fields null until they are set another way.
     */
    public HistoryBaseModel() {}

    public String getCommand() {
        return mCommand;
    }

    public Integer getLocalId() {
        return mLocalId;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public HistoryBaseModel(Integer localId, String timestamp, String command) {
        this.mLocalId = localId;
        this.mTimestamp = timestamp;
        this.mCommand = command;
    }
}
