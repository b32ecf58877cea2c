/*
 * Receives the outcome of the credential delete started by LoginBaseFragment.deleteCredential. On
 * success or on a failure that cannot be resolved, it logs the status message and asks the
 * fragment to reconnect its Google API client.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.app.Activity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResolvingResultCallbacks;

import timber.log.Timber;

class CredentialResultCallback extends ResolvingResultCallbacks<Status> {
    final LoginBaseFragment outer;

    /**
     * reqCode is the request code the base class uses if it launches a resolution for a resolvable
     * failure; the fragment passes 1.
     */
    CredentialResultCallback(LoginBaseFragment fragment, Activity activity, int reqCode) {
        super(activity, reqCode);
        outer = fragment;
    }

    // Success entry point of the callback; the result is a Status here.
    @Override
    public void onSuccess(Status status) {
        Timber.d("onSuccess");
        Timber.d("status message: %s", status.getStatusMessage());
        outer.connectGoogleApi();
    }

    @Override
    public void onUnresolvableFailure(Status status) {
        Timber.d("onUnresolvableFailure");
        Timber.d("status message: %s", status.getStatusMessage());
        outer.connectGoogleApi();
    }
}
