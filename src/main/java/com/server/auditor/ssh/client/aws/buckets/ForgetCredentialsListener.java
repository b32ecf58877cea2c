/*
 * Positive-button handler for the forget dialog of AwsImportFragment2. It clears stored
 * credentials first, then refreshes the save switch, empties both key fields and hides the forget
 * item, so the form no longer shows any stored keys.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.EditText;

final class ForgetCredentialsListener implements DialogInterface.OnClickListener {


    ForgetCredentialsListener(AwsImportFragment2 fragment, MenuItem forgetMenuItem) {
        this.fragment = fragment;
        this.forgetMenuItem = forgetMenuItem;
    }

    final AwsImportFragment2 fragment;
    final MenuItem forgetMenuItem;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ForgetCredentialsDialogs.clearStoredCredentials();
        dialog.dismiss();
        fragment.updateSaveSwitchVisibility();
        EditText accessKeyEdit = fragment.getAccessKeyEditText();
        accessKeyEdit.setText(null);
        EditText secretKeyEdit = fragment.getSecretKeyEditText();
        secretKeyEdit.setText(null);
        forgetMenuItem.setVisible(false);
    }
}
