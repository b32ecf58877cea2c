/*
 * Gson fills the server's message and the lowest version it accepts. toString returns the message,
 * so the object itself can be shown as the text.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of status 490: this version of the app is older than the server accepts. Its text
 * is what the user is shown.
 */
public class MinimalVersionErrorModel {

    @Expose
    @SerializedName("message")
    private String mMessage;

    @Expose
    @SerializedName("minimal_version")
    private String mMinimalVersion;

    public String getMinimalVersion() {
        return mMinimalVersion;
    }

    /**
     * Null when the body had no message.
     */
    @Override
    public String toString() {
        return mMessage;
    }
}
