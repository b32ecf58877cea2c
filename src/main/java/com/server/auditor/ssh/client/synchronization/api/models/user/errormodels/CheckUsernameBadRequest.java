/*
 * Gson fills the single field, and the getter hides whether that field was absent or empty.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of the username check: the errors of the "username" field.
 */
public class CheckUsernameBadRequest {

    @Expose
    @SerializedName("username")
    private String[] mUsernameErrors;

    /**
     * Null when the array is missing or empty; otherwise only the first message is returned.
     */
    public String getUsernameError() {
        return mUsernameErrors != null && mUsernameErrors.length > 0 ? mUsernameErrors[0] : null;
    }
}
