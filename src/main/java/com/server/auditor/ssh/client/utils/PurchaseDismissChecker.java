/*
 * Reports whether purchase dismissal is enabled, read from a boolean app resource through the
 * application context.
 */
package com.server.auditor.ssh.client.utils;

import android.content.res.Resources;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;

public final class PurchaseDismissChecker {

    private Resources resources;

    public PurchaseDismissChecker() {
        if (resources == null) {
            // The field is always null at this point, so the application's resources are always
            // assigned here.
            resources = TorsanoApplication.getAppContext().getResources();
        }
    }

    public boolean isPurchaseDismissEnabled() {
        // The resource is read again on each call.
        return resources.getBoolean(R.bool.purchase_dismissed_enable);
    }
}
