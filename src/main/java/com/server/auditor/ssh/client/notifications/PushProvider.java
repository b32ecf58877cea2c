/*
 * Contract for a push provider: set up with an activity, report a token, and check Play services.
 */
package com.server.auditor.ssh.client.notifications;

import android.app.Activity;

public interface PushProvider {
    void init(Activity activity);

    String getToken();

    boolean checkPlayServices(Activity activity);
}
