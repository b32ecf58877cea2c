/*
 * Reports the outcome held in a key-export command once its session ends, and closes the export
 * activity after a disconnect. Both callbacks choose a message in the same order. A non-empty
 * error message comes first. Next comes a non-zero response code that has a message. Only if
 * neither applies is the plain success or failure toast shown. Connecting alone does nothing.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;

import terminal.session.events.SessionBase;

import com.valmenex.torsano.libtermius.wrappers.arch.KeyExportExecCommand;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.SessionEventListener;

import java.util.Locale;

class KeyExportListener implements SessionEventListener {
    final SshKeyExpActivity activity;
    final KeyExportExecCommand command;

    KeyExportListener(SshKeyExpActivity activity, KeyExportExecCommand command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void onSessionConnected(SessionBase sessionBase) {
    }

    /**
     * Runs when the session closes. The activity is finished on every branch, so the chosen
     * message is shown just before the screen goes away.
     */
    @Override
    public void onSessionDisconnected(SessionBase sessionBase) {
        if(!TextUtils.isEmpty(command.getErrorMessage())) {
            activity.showMessage(String.format(Locale.getDefault(), "Error type=%1$d; code=%2$d; message=%3$s", command.getErrorType(), command.getErrorCode(), command.getErrorMessage()));
        } else if (command.getResponseCode() != 0 && !TextUtils.isEmpty(command.getResponseMessage())) {
            activity.showMessage(String.format(Locale.getDefault(), "Response code=%2$d; message=%3$s", command.getErrorType(), command.getResponseCode(), command.getResponseMessage()));
        } else {
            activity.showToast(R.string.toast_export_sucsses);
        }
        activity.finish();
    }

    /**
     * Unlike a disconnect, a failed connection leaves the activity open. The int argument is not
     * read.
     */
    @Override
    public void onSessionConnectFailed(int arg2) {
        if (!TextUtils.isEmpty(command.getErrorMessage())) {
            activity.showMessage(String.format(Locale.getDefault(), "Error type=%1$d; code=%2$d; message=%3$s", command.getErrorType(), command.getErrorCode(), command.getErrorMessage()));
        } else if(command.getResponseCode() != 0 && !TextUtils.isEmpty(command.getResponseMessage())) {
            activity.showMessage(String.format(Locale.getDefault(), "Response code=%2$d; message=%3$s", command.getErrorType(), command.getResponseCode(), command.getResponseMessage()));
        } else {
            activity.showToast(R.string.toast_export_failed);
        }
    }
}
