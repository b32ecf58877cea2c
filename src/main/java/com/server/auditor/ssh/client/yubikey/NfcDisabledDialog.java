/*
 * Builds a non-cancelable alert with the nfc_off title. Its positive button opens the system NFC
 * settings through NfcDisabledSettingsListener, and its negative button dismisses it through
 * NfcDisabledDismissListener.
 */
package com.server.auditor.ssh.client.yubikey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.server.auditor.ssh.client.R;

public class NfcDisabledDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps cannot close it, so only the two buttons do.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.nfc_off)
                .setMessage(R.string.nfc_message)
                .setPositiveButton(R.string.enable_nfc, new NfcDisabledSettingsListener(this))
                .setNegativeButton(R.string.cancel_yubikey_nfc, new NfcDisabledDismissListener(this))
                .create();
    }
}
