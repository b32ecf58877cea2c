/*
 * Gson maps the two-factor fields of an error body onto this class, which the login and
 * change-e-mail models extend. Its accessors treat a missing message array and an empty one alike.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Two-factor error body (status 487 and the two-factor calls): either the code is required, or
 * the code that was sent is wrong, with the server's messages about it.
 */
public class AuthyTokenErrorModel {

    @Expose
    @SerializedName("code_required")
    private boolean mCodeRequired;

    @Expose
    @SerializedName("authy_token")
    private String[] mAuthyTokenErrors;

    public boolean isAuthiCodeRequired() {
        return mCodeRequired;
    }

    /**
     * True only for a non-null array with at least one message, so getAuthyError returns null in
     * every other case.
     */
    public boolean isAuthyCode() {
        return mAuthyTokenErrors != null && mAuthyTokenErrors.length > 0;
    }

    public String getAuthyError() {
        return isAuthyCode() ? mAuthyTokenErrors[0] : null;
    }

    public String[] getAuthyTokenErrorDetails() {
        return mAuthyTokenErrors;
    }
}
