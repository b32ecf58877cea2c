package com.server.auditor.ssh.client.keymanager;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.hostpicker.HostPickerFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.terminal.config.ConnectionSettings;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.valmenex.torsano.libtermius.wrappers.arch.KeyExportExecCommand;

/**
 * Exports a key to a host: the user picks a host, and the key's public part is added to that
 * host's authorized keys over an exec session. KeyExportListener reports the outcome and closes
 * this screen.
 */
public class SshKeyExpActivity extends SshBaseFragmentActivity
        implements HostPickerFragment.HostSelectListener {

    private SshKeyDBModel sshKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this, AppSettings.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        inflateIntoContainer(R.layout.ssh_key_export_layout);
        sshKey = getIntent().getParcelableExtra("ssh_key_extra");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.export_key_to_host_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.host_picker_container, HostPickerFragment.newInstance(this))
                    .commit();
        }
    }

    @Override
    public void onHostSelected(Host host) {
        if (host == null || sshKey == null) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.export_key_to_host_confirm, sshKey.getLabel(),
                        host.getHost()))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> exportTo(host))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void exportTo(Host host) {
        KeyExportExecCommand command = new KeyExportExecCommand(sshKey.getPublicKey());
        SessionManager.getInstance().connectExecSession(host, command,
                new KeyExportListener(this, command),
                new ConnectionSettings(AppSettings.getInstance().getPreferences()), false);
    }

    // A toast, since KeyExportListener finishes this screen right after.
    void showMessage(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
    }

    void showToast(int messageRes) {
        runOnUiThread(() -> Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show());
    }
}
