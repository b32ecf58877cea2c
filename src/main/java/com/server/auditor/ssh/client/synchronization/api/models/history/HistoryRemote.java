/*
 * Extends the base history record with fields the base lacks: an id, the MobileDevice it is tied
 * to, and created_at and updated_at strings. All of them are readable through getters, and the
 * class has no setters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice;

public class HistoryRemote extends HistoryBaseModel {

    @SerializedName(value = "id")
    private Integer mId;

    @SerializedName(value = "device")
    private MobileDevice mDevice;

    @SerializedName(value = "created_at")
    private String mCreatedAt;

    @SerializedName(value = "updated_at")
    private String mUpdatedAt;

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public MobileDevice getDevice() {
        return mDevice;
    }

    public Integer getId() {
        return mId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }
}
