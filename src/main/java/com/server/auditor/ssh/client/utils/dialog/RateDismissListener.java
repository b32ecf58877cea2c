/*
 * Restarts the rating wait whenever the dialog closes, whatever closed it, by resetting the launch
 * count and first-launch time through the shared editor.
 */
package com.server.auditor.ssh.client.utils.dialog;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RateDismissListener implements DialogInterface.OnDismissListener {

    final SharedPreferences.Editor editor;

    RateDismissListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onDismiss(DialogInterface i) {

        AppRater.resetLaunchCount(editor);
    }
}
