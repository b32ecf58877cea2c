/*
 * Lets the user pick an SSH key file, optionally with a password, and returns the imported key to
 * the caller. SshKeyFileImporter parses the chosen file; on success the SshKeyDBModel goes back
 * under the extra "ssh_key_extra" with RESULT_OK, while any exception brings an error toast and
 * reopens the chooser. File errors, oversized files and a missing file close the activity instead.
 * On start, and on stop into the background, it posts app-lock events on the shared event bus.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ipaulpro.afilechooser.FileChooserActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.contracts.ItemMarker;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.lock.events.AppForegroundEvent;
import com.server.auditor.ssh.client.lock.events.AutoLockEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import java.io.File;

public class SshKeyChooserActivity extends FileChooserActivity implements ItemMarker {

    @Override
    protected void onFileSelected(File file, String password) {
        // A null file is ignored: nothing is imported and no result is set.
        if (file != null) {
            importKey(file.getAbsolutePath(), password);
        }
    }

    @Override
    protected void onCancelled() {
        finish();
    }

    private void importKey(String filePath, String password) {
        SshKeyDBModel key;
        try {
            SshKeyFileImporter importer = new SshKeyFileImporter();
            key = importer.importKey(filePath, password);
        } catch (Exception e) {
            e.printStackTrace();
            // A duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(this, getResources().getString(R.string.error_invalid_key), 1).show();
            // Reopens the chooser for another try; no result is set and the activity stays open.
            showChooser();
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ssh_key_extra", key);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void postSessionTimeout() {
        // The preference holds seconds as text, e.g. "30" gives 30000 ms; the default "-1" gives
        // -1000, and non-numeric text makes parseInt throw.
        long sessionTimeout = 1000L * Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("timeClosing", "-1"));
        EventBusProvider.getBus().post(new AutoLockEvent(sessionTimeout));
    }

    public void postSessionRefresh() {
        EventBusProvider.getBus().post(new AppForegroundEvent());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        // When launched as a main entry point, the chooser opens directly.
        if ("android.intent.action.MAIN".equals(action)) {
            showChooser();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    protected void onStart() {
        super.onStart();
        postSessionRefresh();
    }

    @Override
    protected void onStop() {
        // The timeout is posted only when SshBaseFragmentActivity.isAppInBackground is true for
        // this activity.
        if (SshBaseFragmentActivity.isAppInBackground(this)) {
            postSessionTimeout();
        }
        super.onStop();
    }

    @Override
    protected void onFileError(Exception e) {
        Crashlytics.logException(e);
        runOnUiThread(() -> Toast.makeText(SshKeyChooserActivity.this, getString(R.string.file_error), Toast.LENGTH_LONG).show());
        finish();
    }

    @Override
    protected void onFileTooLarge(String message) {
        runOnUiThread(() -> Toast.makeText(SshKeyChooserActivity.this, getString(R.string.incorrect_file_size), Toast.LENGTH_SHORT).show());
        finish();
    }

    @Override
    protected void onNoFile() {
        finish();
    }

}
