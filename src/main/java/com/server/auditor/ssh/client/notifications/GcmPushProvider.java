/*
 * Push provider whose init does nothing and whose getToken returns null; only the Play services
 * check does real work.
 */
package com.server.auditor.ssh.client.notifications;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

class GcmPushProvider implements PushProvider {

    public GcmPushProvider(Context context) {
    }

    @Override
    public void init(Activity activity) {}

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public boolean checkPlayServices(Activity activity) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        // 0 is ConnectionResult.SUCCESS; any other code means Play services are missing or
        // unusable.
        if (resultCode != 0) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                // A resolvable error shows Google's fix-up dialog with 9000 as the request code;
                // otherwise the activity is finished, and false is returned either way.
                GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode, 9000).show();
            } else {
                activity.finish();
            }
            return false;
        }
        return true;
    }
}
