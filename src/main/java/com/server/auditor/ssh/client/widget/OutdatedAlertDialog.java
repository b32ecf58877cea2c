/*
 * Builds and shows a new dialog on every show call, using the context it was given.
 */
package com.server.auditor.ssh.client.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.server.auditor.ssh.client.R;

/**
 * Tells the user that this version of the app is no longer supported and offers the store page.
 */
public class OutdatedAlertDialog {
    private final Context context;

    public OutdatedAlertDialog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.outdated_title)
                .setMessage(R.string.outdated_message)
                .setPositiveButton(R.string.outdated_update, (dialog, which) -> context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
