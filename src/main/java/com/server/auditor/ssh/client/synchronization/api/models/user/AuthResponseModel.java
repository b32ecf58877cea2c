/*
 * Gson target for the answer to login and device migration; getApiKey returns null when the answer
 * has no "api_key".
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

/**
 * Login and device-migration answer: the API key with the account's salts.
 */
public class AuthResponseModel {

    @Expose
    @SerializedName("api_key")
    private ApiKey mApiKey;

    public ApiKey getApiKey() {
        return mApiKey;
    }
}
