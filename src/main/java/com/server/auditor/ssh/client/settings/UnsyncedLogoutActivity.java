/*
 * Shows a screen before logging out that lists how many local records of each kind are unsynced,
 * followed by a fixed line for autocomplete suggestions. The counts come from a bulk model built
 * from the adapter registry against the last bulk sync time stored in app preferences. Three
 * buttons open the plan screen, stay logged in, or log out after a confirmation dialog that starts
 * the logout through the sync service helper. The logout source extra is read, but both of its
 * branches install the same actions.
 */
package com.server.auditor.ssh.client.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.TorsanoTrialExpiredActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.synchronization.BulkModelCreator;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.utils.analytics.EventTracker;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.ArrayList;
import java.util.List;

public class UnsyncedLogoutActivity extends TransparentStatusBarActivity {

    /**
     * Intent extra key, and the two values callers can pass for it.
     */
    public static String extraLogoutSource = "logout_source";
    public static String logoutFromSettings = "logout_from_settings";
    public static String logoutFromAccountScreen = "logout_from_account_screen";

    private Button enableSyncButton, stayLoggedInButton, logoutButton;
    private TextView unsyncedDataInfoView;

    /**
     * Two parallel lists are matched by index, so the names and the bulk model sizes must stay in
     * the same order and have the same length. Each nonzero count is written as the count followed
     * by its name. With groups 2, keys 1 and every other count 0, the text is "2 groups\n1
     * keys\nAutocomplete suggestions". The last line is appended even when every count is zero.
     */
    private String buildUnsyncedDataSummary() {
        String infoText = "";
        SharedPreferences sp = AppSettings.getInstance().getPreferences();
        String lastSyncedTime = sp.getString("Last Synced Time for bulk", "");
        AdapterRegistry adapterRegistry = AdapterRegistry.getInstance();
        BulkModel bulkModel = new BulkModelCreator().getBulkModel(false, adapterRegistry, lastSyncedTime);
        List<String> unsyncedDataNames = new ArrayList<>();
        unsyncedDataNames.add(" groups\n");
        unsyncedDataNames.add(" hosts\n");
        unsyncedDataNames.add(" known hosts\n");
        unsyncedDataNames.add(" port knocking rules\n");
        unsyncedDataNames.add(" snippets\n");
        unsyncedDataNames.add(" rules\n");
        unsyncedDataNames.add(" proxies\n");
        unsyncedDataNames.add(" ssh configs\n");
        unsyncedDataNames.add(" identities\n");
        unsyncedDataNames.add(" keys\n");
        unsyncedDataNames.add(" tags\n");
        unsyncedDataNames.add(" telnet configs\n");
        List<Integer> unSyncedDataSummary = new ArrayList<>();
        unSyncedDataSummary.add(bulkModel.groups.size());
        unSyncedDataSummary.add(bulkModel.hosts.size());
        unSyncedDataSummary.add(bulkModel.knownHosts.size());
        unSyncedDataSummary.add(bulkModel.mPortKnockingBulks.size());
        unSyncedDataSummary.add(bulkModel.mSnippetBulks.size());
        unSyncedDataSummary.add(bulkModel.pfRules.size());
        unSyncedDataSummary.add(bulkModel.proxies.size());
        unSyncedDataSummary.add(bulkModel.sshConfigs.size());
        unSyncedDataSummary.add(bulkModel.sshIdentities.size());
        unSyncedDataSummary.add(bulkModel.sshKeys.size());
        unSyncedDataSummary.add(bulkModel.tags.size());
        unSyncedDataSummary.add(bulkModel.telnetConfigs.size());
        for (int i = 0; i < unSyncedDataSummary.size(); i++) {
            if (unSyncedDataSummary.get(i) != 0) {
                infoText += unSyncedDataSummary.get(i) + unsyncedDataNames.get(i);
            }
        }
        infoText += "Autocomplete suggestions";
        return infoText;
    }

    /**
     * Both buttons share one listener. OK starts the logout and then immediately pops the fragment
     * back stack, and either button closes the dialog.
     */
    private void showLogoutConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialogFactory alertDialoGFactory = new AlertDialogFactory(builder);
        final DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                AdapterRegistry.getInstance().getSyncServiceHelper().startExperimentalLogout();
                getSupportFragmentManager().popBackStackImmediate();
            }

            dialog.cancel();
            dialog.dismiss();
        };
        alertDialoGFactory.getBuilder()
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create()
                .show();
    }

    @Override
    protected int getStatusBarTheme() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsynced_logout);

        enableSyncButton = (Button) findViewById(R.id.enable_sync_button);
        stayLoggedInButton = (Button) findViewById(R.id.stay_logged_in_button);
        logoutButton = (Button) findViewById(R.id.logout_button);
        unsyncedDataInfoView = (TextView) findViewById(R.id.count_unsynced_data_info);
        String infoText = buildUnsyncedDataSummary();
        unsyncedDataInfoView.setText(infoText);
        // The source extra may be absent, in which case TextUtils.equals gives false and the else
        // branch runs, installing the same three actions.
        String logoutSource = getIntent().getStringExtra(extraLogoutSource);
        if (TextUtils.equals(logoutSource, logoutFromSettings)) {
            // Closes this screen and then opens the plan screen with the clicked view's context,
            // passing the logout screen as the source for tracking.
            enableSyncButton.setOnClickListener(v -> {
                finish();
                TorsanoTrialExpiredActivity.Launcher.start(v.getContext(), false, EventTracker.ChoosePlanSource.LOGOUT_SCREEN);
            });

            stayLoggedInButton.setOnClickListener(v -> {
                finish();
            });

            // Logout happens only after it is confirmed in the dialog.
            logoutButton.setOnClickListener(v -> {
                showLogoutConfirmation();
            });
        } else {
            enableSyncButton.setOnClickListener(v -> {
                finish();
                TorsanoTrialExpiredActivity.Launcher.start(v.getContext(), false, EventTracker.ChoosePlanSource.LOGOUT_SCREEN);
            });

            stayLoggedInButton.setOnClickListener(v -> {
                finish();
            });

            logoutButton.setOnClickListener(v -> {
                showLogoutConfirmation();
            });
        }
    }
}
