/*
 * Handles completion of a Firebase instance-id request. On success it reads the push token and
 * compares it with the copy in the app's secure key storage. If the token has changed, it saves
 * the new one, flags it for resending in preferences and, for a logged-in user, asks the sync
 * helper to activate the device. Errors along the way are reported to Crashlytics rather than
 * thrown.
 */
package com.server.auditor.ssh.client.navigation;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.SecureStorage;

import kotlin.text.Charsets;

class FcmTokenListener implements OnCompleteListener<InstanceIdResult> {
    final SshNavigationDrawerActivity activity;

    FcmTokenListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    public void onComplete(Task<InstanceIdResult> task) {
        // An unsuccessful task is dropped without any logging.
        if (task.isSuccessful()) {
            InstanceIdResult result;
            try {
                result = task.getResult();
            } catch (Throwable th) {
                Crashlytics.logException(th);
                return;
            }
            // A null result logs the task's exception, and a failure while logging it is logged in
            // turn.
            if (result == null) {
                try {
                    Crashlytics.logException(task.getException());
                } catch (Throwable th2) {
                    Crashlytics.logException(th2);
                }
            } else {
                String token = result.getToken();
                SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
                // Only store and resend the token when it differs from the saved one.
                if (!token.equals(new String(keyStorage.get("fcm_push_token", new byte[0])))) {
                    keyStorage.put("fcm_push_token", token.getBytes(Charsets.UTF_8));
                    // The resend flag is written even for a logged-out user, so it is recorded
                    // whether or not activation runs below.
                    AppSettings.getInstance().getPreferences().edit().putBoolean("is_need_resend_fcm_push_token", true).apply();
                    if (AppSettings.getInstance().isLoggedIn()) {
                        AdapterRegistry.getInstance().getSyncServiceHelper().activateDevice();
                    }
                }
            }
        }
    }
}
