/*
 * Gson serializes this as a single is_active flag. The value is fixed at construction and has no
 * setter.
 */
package com.server.auditor.ssh.client.synchronization.api.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body that switches the current device on or off for the account.
 */
public class DeviceChangeStatus {
    @Expose
    @SerializedName("is_active")
    private boolean mActive;

    public DeviceChangeStatus(boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }
}
