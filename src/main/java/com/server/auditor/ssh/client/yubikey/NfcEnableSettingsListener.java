/*
 * Positive-button handler for NfcEnableDialog that opens the system NFC settings and then
 * dismisses the dialog.
 */
package com.server.auditor.ssh.client.yubikey;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

class NfcEnableSettingsListener implements DialogInterface.OnClickListener {
    final NfcEnableDialog dialog;

    NfcEnableSettingsListener(NfcEnableDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String action;
        // ACTION_NFC_SETTINGS exists from API level 16; older releases fall back to the wireless
        // settings screen.
        if (Build.VERSION.SDK_INT >= 16) {
            action = Settings.ACTION_NFC_SETTINGS;
        } else {
            action = Settings.ACTION_WIRELESS_SETTINGS;
        }

        Intent intent = new Intent(action);
        // this.dialog is the fragment, used to start the activity; the unqualified dialog below is
        // the callback's DialogInterface.
        this.dialog.startActivity(intent);

        dialog.dismiss();
    }
}
