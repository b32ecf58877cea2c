/*
 * Asks for the master password and coordinates the key setup around it. Pressing OK hands the
 * password and its hash to the KeyOperationCallback and shows a progress dialog. The two
 * KeyProviders are wired through CompositeKeyWriters into KeyStorage, with a listener that calls
 * notifyKeysStored. notifyKeysStored reports success and hides the progress dialog once both
 * remote keys exist. The layout depends on whether a user is logged in, and the logged-in layout
 * also lists counts of local objects taken from a bulk model.
 */
package com.server.auditor.ssh.client.crypto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.changepassword.ChangePasswordSessionHelper;
import com.server.auditor.ssh.client.contracts.ActionCallback;
import com.server.auditor.ssh.client.crypto.interfaces.KeyOperationCallback;
import com.server.auditor.ssh.client.crypto.writers.CompositeKeyWriter;
import com.server.auditor.ssh.client.synchronization.BulkModelCreator;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.utils.dialog.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;

public class MasterPasswordDialog {

    /**
     * Each provider gets its own writer, so encryption keys and HMAC keys are saved under
     * different KeyTypes.
     */
    private final KeyProvider encryptionKeys = new KeyProvider();
    private final KeyProvider hmacKeys = new KeyProvider();
    private final KeyStorage keyStorage;
    private final ProgressDialog2 progressDialog;
    private AlertDialog dialog;
    private Context context;
    /**
     * Receives the password on OK, success once both keys exist, and cancel on logout. While it is
     * null, these calls are skipped.
     */
    private KeyOperationCallback callback;

    public MasterPasswordDialog(Context context) {
        this.context = context;
        this.keyStorage = AppSettings.getInstance().getCryptoKeyStorage();
        // Must run after keyStorage is assigned, because both writers capture it.
        initKeyProviders();
        this.progressDialog = new ProgressDialog2(context.getResources().getString(R.string.progressdialog_login));
        progressDialog.setDimAmount(1f);
        // The click handlers built here read progressDialog and callback when clicked, not when
        // bound.
        createDialog(context);
    }

    final void notifyKeysStored() {
        // Runs after each stored key. Success fires only while both the ENCRIPTION and HMAC keys
        // are non-empty, so if one was missing before, the first store of the pair does nothing.
        if (keyStorage.hasKeys()) {
            if (callback != null) {
                callback.onSuccess();
            }
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }
    }

    private String buildLostDataSummary() {
        String lostDataSummary = "";
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();
        // Empty when no bulk sync time was saved, and passed to the bulk model as the last sync
        // time.
        String lastSyncTime = preferences.getString("Last Synced Time for bulk", "");
        BulkModel bulkModel = new BulkModelCreator().getBulkModel(false, AdapterRegistry.getInstance(), lastSyncTime);
        // names and objectsCount are parallel lists: entry i of one labels entry i of the other,
        // so any addition must keep the same position in both.
        List<String> names = new ArrayList<>();
        names.add(" groups, ");
        names.add(" hosts, ");
        names.add(" known hosts, ");
        names.add(" port knocking rules, ");
        names.add(" snippets, ");
        names.add(" rules, ");
        names.add(" proxies, ");
        names.add(" ssh configs, ");
        names.add(" identities, ");
        names.add(" keys, ");
        names.add(" tags, ");
        names.add(" telnet configs, ");


        List<Integer> objectsCount = new ArrayList<>();
        objectsCount.add(bulkModel.groups.size());
        objectsCount.add(bulkModel.hosts.size());
        objectsCount.add(bulkModel.knownHosts.size());
        objectsCount.add(bulkModel.mPortKnockingBulks.size());
        objectsCount.add(bulkModel.mSnippetBulks.size());
        objectsCount.add(bulkModel.pfRules.size());
        objectsCount.add(bulkModel.proxies.size());
        objectsCount.add(bulkModel.sshConfigs.size());
        objectsCount.add(bulkModel.sshIdentities.size());
        objectsCount.add(bulkModel.sshKeys.size());
        objectsCount.add(bulkModel.tags.size());
        objectsCount.add(bulkModel.telnetConfigs.size());



        for (int i = 0; i < objectsCount.size(); i++) {
            // Zero counts are left out. For example, 3 groups and all other counts 0 give "3
            // groups, Autocomplete suggestions".
            if (objectsCount.get(i) != 0)
            lostDataSummary = lostDataSummary.concat(objectsCount.get(i) + names.get(i));

        }

        // Always appended, so the summary is never empty, even when every count is zero.
        lostDataSummary = lostDataSummary.concat("Autocomplete suggestions");

        return lostDataSummary;
    }

    private void initKeyProviders() {
        MasterPasswordKeyListener listener = new MasterPasswordKeyListener(this);
        final CompositeKeyWriter hmacWriter = new CompositeKeyWriter(KeyStorage.KeyType.HMAC, keyStorage, listener);
        final CompositeKeyWriter encryptionWriter = new CompositeKeyWriter(KeyStorage.KeyType.ENCRIPTION, keyStorage, listener);
        encryptionKeys.setCallback(encryptionWriter);
        hmacKeys.setCallback(hmacWriter);
    }

    public void dismissDialog() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (dialog != null) dialog.dismiss();
    }

    public void showDialog() {

        // Any progress dialog is closed first. The prompt is reshown only when hidden, so repeated
        // calls do not show it again.
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (!dialog.isShowing()) {
            // The unauthorized_request flag is set each time the prompt is actually shown.
            AppSettings.getInstance().getPreferences().edit().putBoolean("unauthorized_request", true)
                    .apply();
            dialog.show();

            // The window attributes are changed after show(), once the window exists. A dim of 1.0
            // fully darkens the background, and clearing both focus flags lets the soft keyboard
            // open for the password field.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 1.0f;
            dialog.getWindow().setAttributes(layoutParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    public void setListener(KeyOperationCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback parameter is the close action run on logout. It is separate from the
     * KeyOperationCallback field, which is reached as this.callback.
     */
    public void bindButtons(Button ok_button, Button logout_button, final EditText result_password, ActionCallback callback) {
        ok_button.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(result_password.getText())) {
                String pass = result_password.getText().toString();

                if (this.callback != null) {
                    // Both the hash from CryptoHelper and the plain password are passed, and the
                    // field is cleared afterwards.
                    this.callback.onResult(CryptoHelper.hashPassword(pass), pass);
                }

                if (!progressDialog.isShowing()) {
                    progressDialog.show(context);
                }

                result_password.setText(null);
                return;
            }
            // An empty password reaches here: the prompt is shown again with a failure toast, and
            // nothing is passed to the callback.
            showDialog();
            Toast.makeText(context, R.string.toast_connection_failed_by_password, Toast.LENGTH_SHORT).show();
        });

        logout_button.setOnClickListener(v -> {
            // The password text is cleared before logout, then the callback is cancelled and the
            // dialogs are closed.
            result_password.setText("");
            ChangePasswordSessionHelper.logout(context);
            if (this.callback != null) {
                this.callback.onCancel();
            }
            callback.run();
        });
    }

    private void createDialog(Context context) {

        View dialogView;
        AlertDialog.Builder builder;

        if (AppSettings.getInstance().isLoggedIn()) {
            dialogView = LayoutInflater.from(context).inflate(R.layout.layout_master_password_screen, null);
            // The logged-in layout uses a full-screen light theme without an action bar. The other
            // branch uses a plain alert dialog.
            builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        } else {
            dialogView = LayoutInflater.from(context).inflate(R.layout.master_password_dialog_request, null);
            builder = new AlertDialog.Builder(context);
        }

        builder.setView(dialogView);

        builder.setCancelable(false);
        dialog = builder.create();

        EditText result_password;
        Button ok_button;
        Button logout_button;

        // Repeats the same check so the views are found in the layout that was inflated, since the
        // two layouts use different view ids.
        if (AppSettings.getInstance().isLoggedIn()) {
            TextView lost_data_summary = (TextView) dialogView.findViewById(R.id.lost_data_value);
            lost_data_summary.setText(buildLostDataSummary());

            TextInputLayout emailLayout = (TextInputLayout) dialogView.findViewById(R.id.email_text_input_layout);
            TextInputLayout passwordLayout = (TextInputLayout) dialogView.findViewById(R.id.password_text_input_layout);
            EditText email = emailLayout.getEditText();
            result_password = passwordLayout.getEditText();
            // The email is filled from the stored API key and made unfocusable, so only the
            // password can be edited.
            email.setText(AppSettings.getInstance().getApiKey().getUsername());
            email.setFocusable(false);

            ok_button = (Button) dialogView.findViewById(R.id.unlock_button);
            logout_button = (Button) dialogView.findViewById(R.id.logout_button);

        } else {
            dialog.setTitle(R.string.request_password);
            dialog.setMessage(context.getResources().getString(R.string.set_changed_password));
            result_password = (EditText) dialogView.findViewById(R.id.editForPassword);
            result_password.setHint(R.string.master_password_hint);
            ok_button = (Button) dialogView.findViewById(R.id.buttonOk);
            logout_button = (Button) dialogView.findViewById(R.id.buttonLogout);
        }

        // The close action run on logout dismisses the prompt and any progress dialog.
        bindButtons(ok_button, logout_button, result_password, () -> {
            dialog.dismiss();
            dialog.cancel();
            if (progressDialog.isShowing()) progressDialog.dismiss();
        });
    }

    public void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }
}
