/*
 * Adds the e-mail and password field errors to the inherited two-factor fields, so one parsed body
 * can describe either kind of failure.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Change e-mail error body: field errors for the e-mail and the password, and the two-factor
 * state.
 */
public class ChangeEmailErrorModel extends AuthyTokenErrorModel {

    @Expose
    @SerializedName("email")
    private String[] mEmailErrors;

    @Expose
    @SerializedName("password")
    private String[] mPasswordErrors;

    /**
     * Returns an empty string, not null, when the field has no error; the password getter below
     * works the same way.
     */
    public String getEmailErrorMessage() {
        return mEmailErrors != null && mEmailErrors.length > 0 ? mEmailErrors[0] : "";
    }

    public String getPasswordErrorMessage() {
        return mPasswordErrors != null && mPasswordErrors.length > 0 ? mPasswordErrors[0] : "";
    }
}
