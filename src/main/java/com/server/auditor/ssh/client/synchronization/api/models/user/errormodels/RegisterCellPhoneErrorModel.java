/*
 * Holds either a list of phone-number messages or one general error string; the helpers expose
 * only the first phone message.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error body of the phone registration for two-factor: a phone-field error or a general one.
 */
public class RegisterCellPhoneErrorModel {

    @Expose
    @SerializedName("cellphone")
    private String[] mCellPhoneErrors;

    @Expose
    @SerializedName("error")
    private String mError;

    public boolean isCellPhoneError() {
        return mCellPhoneErrors != null && mCellPhoneErrors.length > 0;
    }

    /**
     * Null unless isCellPhoneError is true, so a caller can fall back to getError.
     */
    public String getCellPhoneError() {
        return isCellPhoneError() ? mCellPhoneErrors[0] : null;
    }

    public String getError() {
        return mError;
    }
}
