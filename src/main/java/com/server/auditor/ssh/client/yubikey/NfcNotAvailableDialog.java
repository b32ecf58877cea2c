/*
 * Builds a non-cancelable alert with the nfc_not_available title and a single OK button that
 * dismisses it through NfcNotAvailableDismissListener.
 */
package com.server.auditor.ssh.client.yubikey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.server.auditor.ssh.client.R;

public class NfcNotAvailableDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and outside taps cannot close it, so only the OK button can.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.nfc_not_available)
                .setMessage(R.string.nfc_not_available_msg)
                .setPositiveButton(R.string.ok, new NfcNotAvailableDismissListener(this))
                .create();
    }
}
