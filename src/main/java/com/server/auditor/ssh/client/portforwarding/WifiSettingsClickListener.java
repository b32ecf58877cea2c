/*
 * Handles both buttons of the no-network dialog. Only the positive button
 * (DialogInterface.BUTTON_POSITIVE, -1) opens the system Wi-Fi settings through the presenter's
 * context. If no settings activity exists, the stack trace is printed.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

class WifiSettingsClickListener implements DialogInterface.OnClickListener {
    final PortForwardingRulePresenter owner;

    WifiSettingsClickListener(PortForwardingRulePresenter portForwardingRulePresenter) {
        this.owner = portForwardingRulePresenter;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == -1) {
            try {
                this.owner.context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
