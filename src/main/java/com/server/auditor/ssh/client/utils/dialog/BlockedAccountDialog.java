/*
 * Sets the blocked-account title and message on a builder the caller supplies. The caller adds
 * buttons and shows the dialog through getBuilder, since this class never calls show.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.app.AlertDialog;

import com.server.auditor.ssh.client.R;

/**
 * Tells the user that the account is blocked after too many failed logins.
 */
public class BlockedAccountDialog {
    private final AlertDialog.Builder builder;

    public BlockedAccountDialog(AlertDialog.Builder builder) {
        this.builder = builder;
        builder.setTitle(R.string.blocked_account_title).setMessage(R.string.blocked_account_message);
    }

    public AlertDialog.Builder getBuilder() {
        return builder;
    }
}
