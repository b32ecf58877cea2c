/*
 * Wraps a dialog click listener so that a positive press first records, on the shared
 * SftpDialogHelper, the SSH connection and its URI from whichever of two SFTP fragments the first
 * radio button selects. When no choice is offered, every click is forwarded as the negative button
 * (-2), whatever button was actually pressed.
 */
package com.server.auditor.ssh.client.dialogs;

import android.content.DialogInterface;
import android.widget.RadioButton;

import com.server.auditor.ssh.client.sftp.fragments.SftpFragment2;

class ConnectionChoiceListener implements DialogInterface.OnClickListener {
    final SftpDialogHelper host;
    
    final boolean choiceAvailable;
    
    final android.content.DialogInterface.OnClickListener listener;
    
    final RadioButton firstRadio;
    
    final SftpFragment2 firstFragment;
    
    final SftpFragment2 secondFragment;
    
    ConnectionChoiceListener(SftpDialogHelper host, boolean choiceAvailable, android.content.DialogInterface.OnClickListener listener, RadioButton firstRadio, SftpFragment2 firstFragment, SftpFragment2 secondFragment) {
        this.host = host;
        this.choiceAvailable = choiceAvailable;
        this.listener = listener;
        this.firstRadio = firstRadio;
        this.firstFragment = firstFragment;
        this.secondFragment = secondFragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!this.choiceAvailable) {
            // Without a choice the click is reported as the negative button
            this.listener.onClick(dialog, -2);
        } else {
            // Only a positive click (-1) fills in host.uri2 and connection, and only the first
            // time; a URI already set is kept.
            if (which == -1 && this.host.uri2 == null) {
                // If the first radio is checked, the first fragment's connection is used; any
                // other state, including neither radio checked, picks the second fragment.
                if (this.firstRadio.isChecked()) {
                    this.host.uri2 = this.firstFragment.getSftpConnection().getSshConnection().getUri();
                    this.host.connection = this.firstFragment.getSftpConnection().getSshConnection();
                } else {
                    this.host.uri2 = this.secondFragment.getSftpConnection().getSshConnection().getUri();
                    this.host.connection = this.secondFragment.getSftpConnection().getSshConnection();
                }
            }
    
            // The click is forwarded only after the host fields are set, so the wrapped listener
            // can read host.uri2 and host.connection on a positive click.
            this.listener.onClick(dialog, which);
        }
    }
}
