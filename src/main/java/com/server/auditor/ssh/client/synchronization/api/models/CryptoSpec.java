/*
 * Parsed from a server response by Gson through the serialized names; it has only getters, so both
 * base64 salts are read exactly as received and never changed here.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * New salts that the server made for the account's encryption and HMAC keys.
 */
public class CryptoSpec {

    @Expose
    @SerializedName("salt")
    private String mBase64Salt;

    @Expose
    @SerializedName("hmac_salt")
    private String mBase64HMacSalt;

    public String getBase64Salt() {
        return mBase64Salt;
    }

    public String getBase64HMacSalt() {
        return mBase64HMacSalt;
    }
}
