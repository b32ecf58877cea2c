/*
 * Gson target for the "now" timestamp in a refused bulk upload's error body; every other key is
 * ignored.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The part of a refused bulk upload's error body that holds the server's time.
 */
public class BulkBadRequestWithNow {

    @Expose
    @SerializedName("now")
    public String mNow;
}
