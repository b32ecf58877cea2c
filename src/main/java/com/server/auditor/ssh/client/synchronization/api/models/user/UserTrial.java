/*
 * Gson request body for a trial sign-up, fixed in the constructor and never read back, since it
 * has no getters.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Trial registration request: e-mail, the hashed password twice and whether the server should
 * mail the sync instructions.
 */
public class UserTrial {

    @Expose
    @SerializedName("username")
    private String mUsername;

    @Expose
    @SerializedName("password1")
    private String mPassword1;

    @Expose
    @SerializedName("password2")
    private String mPassword2;

    /**
     * A primitive, so the flag is always written, false included, unlike the string fields, which
     * are left out when null under Gson's default settings.
     */
    @Expose
    @SerializedName("send_sync_email")
    private boolean mSendSyncEmail;

    public UserTrial(String username, String password1, String password2, boolean sendSyncEmail) {
        mUsername = username;
        mPassword1 = password1;
        mPassword2 = password2;
        mSendSyncEmail = sendSyncEmail;
    }
}
