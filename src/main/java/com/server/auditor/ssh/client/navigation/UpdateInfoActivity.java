/*
 * Screen with two ways forward. The install-update button opens the Google Play link resource, or
 * the site link when Google Play services are unavailable. The logout button asks for confirmation
 * before logging out and redirecting. start opens the screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordSessionHelper;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

public class UpdateInfoActivity extends TransparentStatusBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);
        // With CLEAR_TOP, activities above an existing instance in the task are closed rather than
        // another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private boolean isGooglePlayAvailable() {
        int connectionStatusCode = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(UpdateInfoActivity.this);

        // Any status other than SUCCESS counts as unavailable.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    private void openUpdateLink() {
        // Both branches open an ACTION_VIEW intent; only the string resource differs.
        if (isGooglePlayAvailable()) {
            String googlePlaysLink = getResources().getString(R.string.google_play_link);
            Intent linkIntent = new Intent(Intent.ACTION_VIEW);
            linkIntent.setData(Uri.parse(googlePlaysLink));
            startActivity(linkIntent);
        } else {
            String torsanoMobileUrl = getResources().getString(R.string.site_android_link);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(torsanoMobileUrl));
            startActivity(browserIntent);
        }

    }

    private void showLogoutDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialogFactory factory = new AlertDialogFactory(builder);

        // One listener serves both buttons. -1 is BUTTON_POSITIVE, so only OK logs out, and either
        // button closes the dialog.
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            if (which == -1) {
                ChangePasswordSessionHelper.logoutAndRedirect(UpdateInfoActivity.this);
            }
            dialog.cancel();
            dialog.dismiss();
        };

        factory.logoutDialog()
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * Adds nothing to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate; the base class then applies its own theme
        // and transparent status bar.
        ThemeHelper.applyTheme(UpdateInfoActivity.this, AppSettings.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_info);

        // Both buttons must exist in activity_update_info, or setOnClickListener below throws.
        Button btnInstallUpdate = findViewById(R.id.install_update_button);
        Button btnLogout = findViewById(R.id.logout_button);

        btnInstallUpdate.setOnClickListener(v -> openUpdateLink());

        btnLogout.setOnClickListener(v -> showLogoutDialog());
    }
}
