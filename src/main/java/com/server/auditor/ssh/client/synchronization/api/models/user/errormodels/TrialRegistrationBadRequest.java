/*
 * Adds no fields, so the parent's constructor and writeToParcel carry all of its state. Its own
 * CREATOR makes unparcelling return this subclass rather than the parent type.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user.errormodels;

import android.os.Parcel;

/**
 * Error body of a trial registration refused with 400: the same username and password field
 * errors as a plain registration's.
 */
public class TrialRegistrationBadRequest extends RegistrationBadRequest {

    protected TrialRegistrationBadRequest(Parcel in) {
        super(in);
    }

    /**
     * Without this field, a CREATOR lookup through this class would reach the parent's and build a
     * RegistrationBadRequest instead.
     */
    public static final Creator<TrialRegistrationBadRequest> CREATOR = new Creator<TrialRegistrationBadRequest>() {
        @Override
        public TrialRegistrationBadRequest createFromParcel(Parcel in) {
            return new TrialRegistrationBadRequest(in);
        }

        @Override
        public TrialRegistrationBadRequest[] newArray(int size) {
            return new TrialRegistrationBadRequest[size];
        }
    };
}
