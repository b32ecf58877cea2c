/*
 * Screen for creating, editing or importing an SSH key, with its mode taken from the intent
 * action: "new", "edit", "import", or ACTION_VIEW for a file or content URI opened from outside.
 * onCreate finds the inputs, may import the opened file into the intent's "ssh_key_extra", fills
 * the fields from that extra, then creates validators and adapters. Menu actions save, export to a
 * host, share by email or write to a file, each only once title and private key are non-empty.
 * Saving posts or puts the key through the API adapter, broadcasts a refresh, returns the model
 * and starts a full sync.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.valmenex.torsano.libtermius.Keygen;
import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.export.SshKeyExporter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.api.adapters.SshKeyApiAdapter;
import com.server.auditor.ssh.client.utils.HostImporter;
import com.server.auditor.ssh.client.utils.ConnectionChecks;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;
import com.server.auditor.ssh.client.utils.dialog.DuplicateDialogs;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.validation.EditTextValidator;
import com.server.auditor.ssh.client.widget.validation.Validator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SshKeyManagerChangeActivity extends SshBaseFragmentActivity {

    /**
     * Set once in onCreate, and every later branch depends on it: menu choice, duplicate check,
     * post versus put. attemptSave and storeKeyModel call equals on it, so it must be non-null by
     * the time a save runs.
     */
    private String action;
    /**
     * Label the key had when opened for edit. It lets an unchanged label skip the duplicate check.
     */
    private String originalLabel;
    /**
     * Local database id read from "idOfKeyOfDataBase" in edit mode; it stays 0 in every other
     * mode.
     */
    private int localKeyId;

    private MaterialEditText keyTitleInput;
    private EditText publicKeyInput;
    private MaterialEditText privateKeyInput;
    private EditText passphraseInput;
    private LinearLayout passphraseLayout;

    /**
     * Model kept while export to file waits for the storage permission. It is used and then
     * cleared in onRequestPermissionsResult.
     */
    private SshKeyDBModel pendingExportModel;

    private SshKeyDBAdapter sshKeyDbAdapter;
    private SshKeyApiAdapter sshKeyApiAdapter;

    private EditTextValidator keyTitleValidator;
    private EditTextValidator privateKeyValidator;

    private void initAdapters() {
        sshKeyDbAdapter = AdapterRegistry.getInstance().getSshKeyDbAdapter();
        sshKeyApiAdapter = AdapterRegistry.getInstance()
                .getSshKeyApiAdapter();
    }

    private void initValidators() {
        keyTitleValidator = new EditTextValidator(keyTitleInput);
        privateKeyValidator = new EditTextValidator(privateKeyInput);
    }

    /**
     * Shows the required-field error on each empty input. Both validators run before the results
     * are combined, so both fields get marked. Returns false while the validators have not been
     * created.
     */
    private boolean areRequiredFieldsValid() {
        final Validator<String> validator = s -> !TextUtils.isEmpty(s);
        boolean areRequiredFieldsValid = false;
        if (keyTitleValidator != null && privateKeyValidator != null) {
            boolean isKeyTitleValid = keyTitleValidator
                    .validate(R.string.required_field, validator);
            boolean isPrivateKeyValid = privateKeyValidator
                    .validate(R.string.required_field, validator);
            areRequiredFieldsValid = isKeyTitleValid && isPrivateKeyValid;
        }
        return areRequiredFieldsValid;
    }

    /**
     * Same emptiness check without showing errors; it drives the save icon's alpha while the user
     * types.
     */
    private boolean areFieldsValidSilently() {
        final Validator<String> validator = s -> !TextUtils.isEmpty(s);
        boolean areRequiredFieldsValid = false;
        if (keyTitleValidator != null && privateKeyValidator != null) {
            boolean isKeyTitleValid = keyTitleValidator.validate(validator);
            boolean isPrivateKeyValid = privateKeyValidator.validate(validator);
            areRequiredFieldsValid = isKeyTitleValid && isPrivateKeyValid;
        }
        return areRequiredFieldsValid;
    }

    /**
     * A private key is accepted if it is a PuTTY key or starts with five dashes, as PEM-style keys
     * do. Only that shape is checked here.
     */
    private boolean isPrivateKeyValid() {
        return privateKeyValidator.validate(R.string.error_invalid_key, field -> Keygen
                .checkPrivateKeyIsPuttyKey(field) || field.startsWith("-----"));
    }

    private boolean isPrivateKeyValidSilently() {
        return privateKeyValidator.validate(field -> Keygen
                .checkPrivateKeyIsPuttyKey(field) || field.startsWith("-----"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views inflated afterwards use it.
        ThemeHelper.applyTheme(this, AppSettings.getInstance().getThemeId());
        super.onCreate(savedInstanceState);
        inflateIntoContainer(R.layout.ssh_add_public_key_dialog);

        String title = getString(R.string.add_new_key_title);

        final Intent intent = getIntent();
        action = intent.getAction();

        keyTitleInput = (MaterialEditText) findViewById(R.id.editForTitleOfPublicKey);
        publicKeyInput = (EditText) findViewById(R.id.editForPublicKey);
        privateKeyInput = (MaterialEditText) findViewById(R.id.editForPrivateKey);
        passphraseInput = (EditText) findViewById(R.id.editForPassPhrase);
        passphraseInput.setAccessibilityDelegate(new ActivityAccessibilityDelegate(this));
        passphraseLayout = (LinearLayout) findViewById(R.id.passphrase_layout);

        if ("edit".equals(action) || "import".equals(action)) {
            title = getResources().getString(R.string.edit_key_title);
        } else if ("new".equals(action) || Intent.ACTION_VIEW.equals(action)) {
            title = getResources().getString(R.string.add_new_key_title);
            // handleIncomingIntent runs before loadKeyFromIntent, so the imported key it puts into
            // the intent is there when the fields are filled.
            if (Intent.ACTION_VIEW.equals(action)) {
                handleIncomingIntent();
            }
        }

        setupToolbar(title);

        // If an edit, import or view intent carries no key, neither validators nor adapters are
        // created. areRequiredFieldsValid then stays false, so saving and exporting from the menu
        // do nothing.
        if (loadKeyFromIntent(intent)) {
            initAdapters();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (AppSettings.getInstance().hasUnsyncedData()) {
            getMenuInflater().inflate(R.menu.unsynced_menu, menu);
        }
        if ("new".equals(action) || "import".equals(action) || Intent.ACTION_VIEW.equals(action)) {
            getMenuInflater().inflate(R.menu.create_key_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.change_key_manager, menu);
        }
        // The last inflated item is the one whose icon alpha follows field validity as the user
        // types.
        addTextWatchers(menu.getItem(menu.size() - 1));
        ThemeHelper.tintMenu(menu, false);
        return true;
    }

    private void addTextWatchers(final MenuItem saveItem) {
        updateSaveIconAlpha(saveItem);
        final MenuItemTextWatcher textWatcher = new MenuItemTextWatcher(this, saveItem);
        keyTitleInput.addTextChangedListener(textWatcher);
        privateKeyInput.addTextChangedListener(textWatcher);
    }

    /**
     * Sets full alpha when both required fields are filled and the private key has an accepted
     * shape, and half alpha otherwise. An item without an icon is left alone.
     */
    final void updateSaveIconAlpha(final MenuItem saveItem) {
        final Drawable icon = saveItem.getIcon();
        timber.log.Timber.d("--- icon info: %s menuItem: %s", icon, saveItem);
        if (icon != null) {
            final boolean valid = areFieldsValidSilently() && isPrivateKeyValidSilently();
            final int alpha;
            if (valid) {
                alpha = getResources().getInteger(R.integer.save_item_alpha_100);
            } else {
                alpha = getResources().getInteger(R.integer.save_item_alpha_50);
            }
            icon.setAlpha(alpha);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The unsynced item is handled before validation, so it works even while required fields
        // are empty. It opens the bottom sheet and dims its own icon.
        if (item.getItemId() == R.id.unsynced_data) {
            String what = "key";
            String bottomSheetTitle = String.format(getString(R.string.unsynced_title), what);
            UnsyncedBottomSheet unsyncedBottomSheet =
                    new UnsyncedBottomSheet(this, bottomSheetTitle, item);
            unsyncedBottomSheet.show();
            item.setIcon(R.drawable.ic_unsynced_attention);
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
            return true;
        }

        // Every other item first needs a non-empty title and private key. If either is missing,
        // errors are shown on the fields and the item falls through to the default handling.
        if (!areRequiredFieldsValid()) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case R.id.save_key:
                attemptSave(
                        keyTitleInput.getText().toString(),
                        publicKeyInput.getText().toString(),
                        privateKeyInput.getText().toString(),
                        passphraseInput.getText().toString()
                );
                return true;
            case R.id.export_to_host:
                // buildKeyModel prefers a stored record for localKeyId, so when one exists its
                // saved values are exported rather than unsaved edits in the fields.
                SshKeyExporter.startKeyExport(
                        this,
                        buildKeyModel(),
                        localKeyId
                );
                return true;
            case R.id.export_via_email:
                SshKeyExporter.shareKeyFiles(this, buildKeyModel());
                return true;
            case R.id.export_to_file:
                if (ConnectionChecks.hasStoragePermission(this)) {
                    SshKeyExporter.exportKey(this, buildKeyModel());
                } else {
                    // Without storage permission the model is kept and request code 10 is sent, so
                    // the export resumes in onRequestPermissionsResult once permission is granted.
                    pendingExportModel = buildKeyModel();
                    ConnectionChecks.requestStoragePermission(this, 10);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first grant result is checked. The pending model is cleared whatever the outcome,
     * so a denied request drops the export.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                // storage permission requested for export to file
                case 10:
                    SshKeyExporter.exportKey(this, pendingExportModel);
                    break;
            }
        }
        pendingExportModel = null;
    }

    /**
     * Looks up the inputs again and, for edit, import and view, fills them from the
     * "ssh_key_extra" parcelable. When that extra is missing it returns false before the
     * validators are created; "new" skips the filling and always returns true.
     */
    private boolean loadKeyFromIntent(final Intent intent) {
        keyTitleInput = (MaterialEditText) findViewById(R.id.editForTitleOfPublicKey);
        publicKeyInput = (EditText) findViewById(R.id.editForPublicKey);
        privateKeyInput = (MaterialEditText) findViewById(R.id.editForPrivateKey);
        passphraseInput = (EditText) findViewById(R.id.editForPassPhrase);
        passphraseLayout = (LinearLayout) findViewById(R.id.passphrase_layout);

        if ("edit".equals(action) || "import".equals(action) || Intent.ACTION_VIEW.equals(action)) {
            final SshKeyDBModel sshKey = intent.getParcelableExtra("ssh_key_extra");
            if (sshKey == null) {
                return false;
            }

            final String privateKeyText = sshKey.getPrivateKey();
            if (!TextUtils.isEmpty(privateKeyText)) {
                updatePassphraseVisibility(privateKeyText);
            }

            keyTitleInput.setText(sshKey.getLabel());
            publicKeyInput.setText(sshKey.getPublicKey());
            privateKeyInput.setText(privateKeyText);
            passphraseInput.setText(sshKey.getPassphrase());

            // Only edit records the database id and original label. Import and view keep
            // localKeyId at 0 and are saved as new keys.
            if ("edit".equals(action)) {
                localKeyId = intent.getIntExtra("idOfKeyOfDataBase", 0);
                originalLabel = sshKey.getLabel();
            }
        }
        initValidators();
        return true;
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ToolbarTinter.tintToolbar(
                toolbar,
                ThemeHelper.resolveThemeColor(this, R.attr.toolbarElementColor)
        );
    }

    /**
     * Shows the passphrase row only while the private key is non-empty and encrypted. Otherwise
     * the row is set to GONE, so it takes no space.
     */
    private void updatePassphraseVisibility(String privateKeyText) {
        if (!TextUtils.isEmpty(privateKeyText) && Keygen.checkPrivateKeyEncrypted(privateKeyText)) {
            if (passphraseLayout.getVisibility() != View.VISIBLE) {
                passphraseLayout.setVisibility(View.VISIBLE);
            }
        } else {
            passphraseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rejects a key of the wrong shape with an error on the field. Otherwise it stamps the model
     * with the current time, stores it, broadcasts the refresh action, returns the model under
     * "extra_key" with RESULT_OK and finishes. The full sync starts after finish, because finish
     * only schedules the end of the activity.
     */
    private void saveKey(String label, String publicKey, String privateKey, String passPhrase) {
        if (!isPrivateKeyValid()) {
            return;
        }

        final SshKeyDBModel sshKey = new SshKeyDBModel(label, passPhrase, privateKey, publicKey);
        // Uses a 24-hour default-locale timestamp; storeKeyModel sets the same value again for
        // edits.
        final String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        sshKey.setDateTime(dateTime);
        storeKeyModel(sshKey, dateTime);

        final Intent refreshIntent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(refreshIntent);

        final Intent intent = getIntent();
        intent.putExtra("extra_key", sshKey);

        setResult(RESULT_OK, intent);
        finish();

        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * New, import and view saves check for an existing key with the same label. On a match the
     * repeat dialog is shown, and the key is saved only from its callback. An edit checks only
     * when the label differs from originalLabel. Any other action saves directly.
     */
    private void attemptSave(String label, String publicKey, String privateKey, String passPhrase) {
        if (action.equals("new") || action.equals("import") || action.equals("android.intent.action.VIEW")) {
            if (sshKeyDbAdapter.isSshKeyExists(label)) {
                DuplicateDialogs.showRepeatDialog(this, (dialog, which) ->
                        saveKey(label, publicKey, privateKey, passPhrase));
            } else {
                saveKey(label, publicKey, privateKey, passPhrase);
            }
        } else {
            if (!action.equals("edit") || originalLabel.equals(label)) {
                saveKey(label, publicKey, privateKey, passPhrase);
            } else {
                if (sshKeyDbAdapter.isSshKeyExists(label)) {
                    DuplicateDialogs.showRepeatDialog(this, (dialog, which) ->
                            saveKey(label, publicKey, privateKey, passPhrase));
                } else {
                    saveKey(label, publicKey, privateKey, passPhrase);
                }
            }
        }
    }

    /**
     * New, import and view keys are posted as new items. An edit first copies the stored record's
     * local id, server id and updated-at time onto the new model, then puts it. Any other action
     * stores nothing.
     */
    private void storeKeyModel(SshKeyDBModel sshKeyDBModel, String dateTime) {
        if (action.equals("new") || action.equals("import") || action.equals(Intent.ACTION_VIEW)) {
            sshKeyApiAdapter.postItem(sshKeyDBModel);
        } else if (action.equals("edit")) {
            final SshKeyDBModel sshKeyDBModelOld =
                    (SshKeyDBModel) sshKeyDbAdapter.getItemByLocalId(localKeyId);

            sshKeyDBModel.setIdInDatabase(localKeyId);
            sshKeyDBModel.setIdOnServer(sshKeyDBModelOld.getIdOnServer());
            sshKeyDBModel.setDateTime(dateTime);
            sshKeyDBModel.setUpdatedAtTime(sshKeyDBModelOld.getUpdatedAtTime());

            sshKeyApiAdapter.putItem(sshKeyDBModel);
        }
    }

    /**
     * Returns the stored record for localKeyId if the adapter finds one. Otherwise it builds a new
     * model from the current field texts, so an unsaved new key is exported exactly as typed.
     */
    private SshKeyDBModel buildKeyModel() {
        SshKeyDBModel sshKeyDBModel = sshKeyDbAdapter.getItemByLocalId(localKeyId);
        if (sshKeyDBModel == null) {
            sshKeyDBModel = new SshKeyDBModel(keyTitleInput.getText().toString(),
                    passphraseInput.getText().toString(),
                    privateKeyInput.getText().toString(),
                    publicKeyInput.getText().toString()
            );
        }
        return sshKeyDBModel;
    }

    /**
     * Turns an opened URI into a key in the intent extras. File URIs are read in place. Content
     * URIs are first copied into the cache directory under their display name. Any other scheme is
     * treated as a host to connect to. A missing URI shows a toast, while a failed query or
     * missing name returns without one.
     */
    private void handleIncomingIntent() {
        final Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            Toast.makeText(this, R.string.open_file_failed, Toast.LENGTH_LONG).show();
            return;
        }

        if (uri.getScheme().equals("file")) {
            importKeyFromPath(uri.getPath());
        } else if (uri.getScheme().equals("content")) {
            String name = null;
            try {
                final Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);
                returnCursor.moveToFirst();
                // DISPLAY_NAME supplies the name for the cached copy; without it no copy is made.
                final int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex < 0) {
                    returnCursor.close();
                    return;
                }
                name = returnCursor.getString(nameIndex);
                if (name == null) {
                    returnCursor.close();
                    return;
                }
            } catch (final Exception e) {
                Crashlytics.logException(e);
                return;
            }

            InputStream inputStream = null;
            try {
                inputStream = getContentResolver().openInputStream(uri);

                // keep only the last path segment so the copy stays inside the cache dir
                File tempFile = new File(getCacheDir(), new File(name).getName());
                final FileOutputStream fileOutputStream = new FileOutputStream(tempFile);

                try {
                    try {
                        // Copies in 1 KB chunks. read returns -1 at the end of the stream, and
                        // each write covers only the bytes actually read.
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, read);
                        }
                        fileOutputStream.flush();
                    } finally {
                        fileOutputStream.close();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

                // A copy error is only printed, so the import is still attempted on whatever
                // reached the cache file.
                importKeyFromPath(tempFile.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Any other scheme goes to the host importer, and a parsed host opens a terminal
            // session instead of filling this screen.
            Host host = HostImporter.hostFromIntent(getIntent());
            if (host != null) {
                TerminalConnectionManager.startTerminalSession(this, host);
            }
        }
    }

    /**
     * On success the parsed key is added to the intent as "ssh_key_extra", which loadKeyFromIntent
     * reads next. Any failure is logged, shows an import-failed toast and finishes the screen. An
     * empty or null path is ignored.
     */
    private void importKeyFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        final SshKeyFileImporter importer = new SshKeyFileImporter();
        try {
            final SshKeyDBModel key = importer.importKey(path);
            final Bundle bundle = new Bundle();
            bundle.putParcelable("ssh_key_extra", key);
            getIntent().putExtras(bundle);

        } catch (Throwable throwable) {
            Crashlytics.logException(throwable);
            Toast.makeText(this, getString(R.string.import_failed), Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
