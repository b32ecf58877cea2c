/*
 * Failure listener for a Play services task that writes the exception to the Timber log and to
 * Crashlytics as a non-fatal report, without rethrowing it.
 */
package com.server.auditor.ssh.client.navigation;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnFailureListener;

import timber.log.Timber;

class ExceptionLogger implements OnFailureListener {
    final SshNavigationDrawerActivity activity;

    ExceptionLogger(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    public void onFailure(Exception exc) {
        Timber.e(exc);
        Crashlytics.logException(exc);
    }
}
