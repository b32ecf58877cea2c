package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.Activity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.j_2;
import com.google.android.gms.common.api.k_2;

import l.a.b_2;

/**
 * Handles the result of deleting a saved credential and reconnects the Google API client on both
 * success and unresolvable failure.
 */
class CredentialResultCallback extends j_2 {
    final LoginBaseFragment outer;

    /**
     * reqCode is the request code used if the failure can be resolved through an activity.
     */
    CredentialResultCallback(LoginBaseFragment fragment, Activity activity, int reqCode) {
        super(activity, reqCode);
        outer = fragment;
    }

    // Success entry point of the callback; the result is a Status here.
    @Override
    public void b(k_2 result) {
        onSuccess((Status) result);
    }

    public void onSuccess(Status status) {
        b_2.a("onSuccess");
        b_2.a("status message: %s", status.getStatusMessage());
        outer.connectGoogleApi();
    }

    /**
     * Failure path; it reconnects exactly as onSuccess does.
     */
    @Override
    public void b(Status status) {
        b_2.a("onUnresolvableFailure");
        b_2.a("status message: %s", status.getStatusMessage());
        outer.connectGoogleApi();
    }
}
