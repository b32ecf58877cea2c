/*
 * Carries a password change request for Gson: the new and old passwords, base64 salt and HMAC salt
 * values, a list of objects to re-encrypt, and an optional token. There are no getters, so the
 * fields are set only through the constructors or setAuthyToken.
 */
package com.server.auditor.ssh.client.synchronization.api.models.changepassword;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChangePasswordModel {

    @SerializedName(value = "new_password")
    private String mNewPassword;

    @SerializedName(value = "old_password")
    private String mOldPassword;

    @SerializedName(value = "salt")
    private String mBase64Salt;

    @SerializedName(value = "hmac_salt")
    private String mBase64HMacSalt;

    @SerializedName(value = "objects")
    private List<Object> mListReEncryptionObject;

    @SerializedName(value = "authy_token")
    private String mAuthyToken;

    public ChangePasswordModel() {

    }

    /**
     * Lets a caller attach the token after building the request with the five-argument
     * constructor.
     */
    public void setAuthyToken(String authyToken) {
        mAuthyToken = authyToken;
    }

    public ChangePasswordModel(
        String newPassword,
        String oldPassword,
        List<Object> listReEncryptionObject,
        String base64Salt,
        String base64HMacSalt
    ) {
        mNewPassword = newPassword;
        mOldPassword = oldPassword;
        mBase64Salt = base64Salt;
        mBase64HMacSalt = base64HMacSalt;
        mListReEncryptionObject = listReEncryptionObject;
    }

    public ChangePasswordModel(
            String newPassword,
            String oldPassword,
            List<Object> listReEncryptionObject,
            String base64Salt,
            String base64HMacSalt,
            String authyToken
    ) {
        // Delegates to the five-argument constructor so the shared fields are assigned in one
        // place, then adds the token.
        this(newPassword, oldPassword, listReEncryptionObject, base64Salt, base64HMacSalt);
        mAuthyToken = authyToken;
    }
}
