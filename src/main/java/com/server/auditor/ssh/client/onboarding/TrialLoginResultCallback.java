/*
 * Callback for a Google Play services call made from the trial login screen; it only logs the
 * status message on success or on a failure that can't be resolved.
 */
package com.server.auditor.ssh.client.onboarding;

import timber.log.Timber;
import android.app.Activity;

import com.google.android.gms.common.api.Status;


class TrialLoginResultCallback extends com.google.android.gms.common.api.ResolvingResultCallbacks<Status> {

    final com.server.auditor.ssh.client.onboarding.TrialLoginActivity activity;

    TrialLoginResultCallback(com.server.auditor.ssh.client.onboarding.TrialLoginActivity activity, Activity activity1, int i) {
        // The base class gets the activity and request code it needs to start resolution of
        // resolvable failures, so those failures never reach the two methods below.
        super(activity1, i);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Status status) {
        Timber.d("onSuccess, status message: %s", status.getStatusMessage());
    }

    @Override
    public void onUnresolvableFailure(Status status) {
        Timber.d("onUnresolvableFailure, status message: %s", status.getStatusMessage());
    }
}
