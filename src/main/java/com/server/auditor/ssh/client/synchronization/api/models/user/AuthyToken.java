/*
 * Gson request body holding a single two-factor code, set once in the constructor, with no getter
 * or setter.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Two-factor request body: "authy_token".
 */
public class AuthyToken {

    @Expose
    @SerializedName("authy_token")
    private String mToken;

    public AuthyToken(String token) {
        mToken = token;
    }
}
