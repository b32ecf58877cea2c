/*
 * Holds an integer version code that Gson maps to and from the JSON key version_code; subclasses
 * can reach the field directly.
 */
package com.server.auditor.ssh.client.synchronization.api.models.history;

import com.google.gson.annotations.SerializedName;

public class ApiVersionedModel {

    @SerializedName(value = "version_code")
    protected int mVersionCode;

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }
}
