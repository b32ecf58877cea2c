/*
 * Key generation task bound to SshKeyGenActivity: before running it shows the activity's progress
 * dialog, and afterwards it closes the dialog, sets a result and finishes the activity, but only
 * while the activity is still active. Success also sends a local broadcast asking for SSH keys to
 * be refreshed; cancellation shows a failure toast instead.
 */
package com.server.auditor.ssh.client.keymanager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.widget.Toast;

import com.valmenex.terminal.transport.ssh.keys.SshKeyType;
import com.server.auditor.ssh.client.R;

class SshKeyGenerationTask extends KeyGenerationTask {

    final SshKeyGenActivity activity;

    SshKeyGenerationTask(
            SshKeyGenActivity activity,
            String label,
            String password,
            Integer keySize,
            SshKeyType type,
            boolean usePassword
    ) {
        super(label, password, keySize, type, usePassword);
        this.activity = activity;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (activity.isActive()) {
            activity.progressDialog.cancel();
            // -1 equals Activity.RESULT_OK; onCancelled uses 0, RESULT_CANCELED.
            activity.setResult(-1);
            activity.finish();
        }
        // Sent even when the activity is no longer active, so listeners still refresh their keys.
        Intent intent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (activity.isActive()) {
            activity.progressDialog.cancel();
            activity.setResult(0);
            activity.finish();
        }
        Toast.makeText(activity, R.string.key_generation_has_been_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.showProgressDialog();
    }
}
