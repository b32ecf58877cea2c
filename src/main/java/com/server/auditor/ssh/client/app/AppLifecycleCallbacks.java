/*
 * Tracks whether the app is in the foreground by counting activities that have started but not yet
 * stopped, and drives the PIN lock and analytics from those transitions. A start while the count
 * is zero marks a return to the foreground: it reports the app as opened when analytics is enabled
 * and may lock through PinCodeLockManager. Any other start only refreshes the unlock time. When a
 * stop brings the count back to zero, the app has gone to the background and the unlock time is
 * refreshed if that is enabled.
 */
package com.server.auditor.ssh.client.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.server.auditor.ssh.client.pincode.PinCodeLockManager;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

import timber.log.Timber;

final public class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Started minus stopped activities; only the zero case counts as a foreground or background
     * transition.
     */
    private int activityCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Timber.d(
                "AppController status > onActivityCreated: activities " +
                        this.activityCount + " is cold start = " + TorsanoApplication.isColdStart(),
                new Object[0]
        );
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activityCount == 0) {
            if (AppSettings.getInstance().isAnalyticsEnabled()) {
                System.out.println("--- appOpened");
                ActiveSessions.getInstance().onAppOpened();
            }
            Timber.d(
                    "AppController status > onActivityStarted:  app went to foreground",
                    new Object[0]
            );
            new PinCodeLockManager().lockIfNeeded(activity);
        } else {
            new PinCodeLockManager().touchUnlockTime(activity);
        }

        this.activityCount++;
        // Cleared after the first start, so activities created later log cold start as false.
        TorsanoApplication.setColdStart(false);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --this.activityCount;
        if (this.activityCount == 0) {
            Timber.d(
                    "AppController status > onActivityStopped: app went to background",
                    new Object[0]
            );
            new PinCodeLockManager().touchUnlockTimeIfEnabled(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Timber.d(
                "AppController status > onActivityDestroyed: activities " + this.activityCount,
                new Object[0]);
    }
}
