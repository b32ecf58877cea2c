/*
 * Gson reads detail and auth_blocked into this subclass. A body without auth_blocked leaves it
 * false, as a missing code_required leaves the inherited flag false.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login error body: the server's message, whether the account is blocked after too many failed
 * attempts, and the two-factor state.
 */
public class UserLoginErrorModel extends AuthyTokenErrorModel {

    @Expose
    @SerializedName("detail")
    private String mDetail;

    @Expose
    @SerializedName("auth_blocked")
    private boolean mAuthBlocked;

    public String getDetail() {
        return mDetail;
    }

    public boolean isAuthBlocked() {
        return mAuthBlocked;
    }
}
