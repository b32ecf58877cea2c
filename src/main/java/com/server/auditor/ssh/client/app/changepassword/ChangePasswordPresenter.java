/*
 * Drives the master password change as a chain of sync service callbacks. startChangePassword
 * saves the current keys and salts and asks for the full history; a successful history fetch asks
 * for new crypto specs. Successful specs clear the current keys and derive new ones from the new
 * password, and KeyStoredListener then sends the change. The reply comes back through
 * onServiceCallback: success saves the returned API key and refreshes the session, while most
 * failures restore the saved keys and salts. The password, salt and key fields are shared state
 * across these steps, and the presenter is registered as a sync listener from startChangePassword
 * until notifyCallback.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.ContentConvertible;
import com.server.auditor.ssh.client.crypto.CryptoHelper;
import com.server.auditor.ssh.client.crypto.EncryptedFieldsProcessor;
import com.server.auditor.ssh.client.crypto.KeyProvider;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.crypto.MasterPasswordDialog;
import com.server.auditor.ssh.client.crypto.StringCipher;
import com.server.auditor.ssh.client.security.keys.ApiKeyStorage;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.crypto.writers.CompositeKeyWriter;
import com.server.auditor.ssh.client.database.adapters.AdapterInterface;
import com.server.auditor.ssh.client.fragments.userprofile.user2fa.TwoFactorDialog;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.errormodels.UserLoginErrorModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.SecretKey;

public class ChangePasswordPresenter implements SyncCallbackResultReceiver {

    /**
     * Receives the outcome: a status from the service (an HTTP code or -1), or 0 when the
     * two-factor prompt opens or is cancelled.
     */
    public interface Callback2 {

        void onChangePasswordResult(final int statusCode);
    }

    private final MasterPasswordDialog keyProvider;
    private final KeyStorage keyStore;

    /**
     * Used by addItems on each converted model before it is added to the change request.
     */
    private final EncryptedFieldsProcessor objectSerializer =
            new EncryptedFieldsProcessor(new StringCipher());

    private Context context;
    /**
     * Package-visible so TwoFactorCodeCallback can switch its loading state; replaced with a new
     * dialog each time a code is requested.
     */
    TwoFactorDialog twoFactorDialog;

    /**
     * Set in startChangePassword and read later, when the keys are derived and the request model
     * is built.
     */
    private String oldPassword;
    private String newPassword;
    /**
     * Salts and keys as they were when the change started; storeKeysAndNotify writes them back
     * after a failure.
     */
    private String cryptoSalt;
    private String hmacSalt;
    private SecretKey encryptionKey;
    private SecretKey hmacKey;

    private Callback2 callback;

    /**
     * True while the two-factor prompt waits for a code. TwoFactorCodeCallback clears it on
     * submit, and TwoFactorCancelListener checks it to decide whether the keys must be restored.
     */
    boolean authCodeRequested;

    public ChangePasswordPresenter(Context context) {
        this.context = context;
        twoFactorDialog = new TwoFactorDialog(context);
        keyStore = AppSettings.getInstance().getCryptoKeyStorage();
        keyProvider = new MasterPasswordDialog(context);
    }

    /**
     * Writes back the encryption and HMAC keys and salts captured in startChangePassword, undoing
     * the regeneration step after a failed change.
     */
    void storeKeysAndNotify(int statusCode) {
        // Both the in-memory settings and the key store receive the saved keys, since
        // handleCryptoSpecs cleared both.
        AppSettings settings = AppSettings.getInstance();
        settings.setEncryptionKey(encryptionKey);
        settings.setHmacKey(hmacKey);
        keyStore.saveKey(KeyStorage.KeyType.ENCRIPTION, encryptionKey);
        keyStore.saveKey(KeyStorage.KeyType.HMAC, hmacKey);
        SecureStorage keyStorage =
                AppSettings.getInstance().getKeyStorage();
        // The saved salts are set on the current API key, which is then persisted to secure
        // storage.
        ApiKey key = AppSettings.getInstance().getApiKey();
        key.setBase64Salt(cryptoSalt);
        key.setBase64HmacSalt(hmacSalt);
        ApiKeyStorage.INSTANCE.save(keyStorage, key);
        notifyCallback(statusCode);
    }

    void notifyCallback(int statusCode) {
        // The listener is removed before the callback runs, so service results that arrive
        // afterwards are no longer routed here.
        unregisterListener();
        if (callback != null) {
            callback.onChangePasswordResult(statusCode);
        }
    }

    private void addPortKnockings(Collection<Object> models) {
        addItems(new ChangePasswordConverters.PortKnockingConverter(),
                AdapterRegistry.getInstance().getPortKnockingDbAdapter(), models);
    }

    private void addProxies(Collection<Object> proxies) {
        addItems(new ChangePasswordConverters.ProxyConverter(),
                AdapterRegistry.getInstance().getProxyDbAdapter(), proxies);
    }

    private void addRules(Collection<Object> rules) {
        addItems(new ChangePasswordConverters.RuleConverter(),
                AdapterRegistry.getInstance().getPfRulesDbAdapter(), rules);
    }

    private void addSnippets(Collection<Object> snippets) {
        addItems(new ChangePasswordConverters.SnippetConverter(),
                AdapterRegistry.getInstance().getSnippetDbAdapter(), snippets);
    }

    private void addSshKeys(Collection<Object> sshKeys) {
        addItems(new ChangePasswordConverters.SshKeyConverter(),
                AdapterRegistry.getInstance().getSshKeyDbAdapter(), sshKeys);
    }

    private void addTags(Collection<Object> tags) {
        addItems(new ChangePasswordConverters.TagConverter(),
                AdapterRegistry.getInstance().getTagDbAdapter(), tags);
    }

    @Override
    public void onServiceCallback(int statusCode, Bundle bundle) {
        // Results are dispatched by the bundle_action string; a missing action, or one not listed
        // below, is ignored.
        String bundleAction = bundle.getString("bundle_action");
        if (bundleAction == null) {
            return;
        }
        switch (bundleAction) {
            case "action_change_password":
                handleChangePasswordResult(statusCode, bundle);
                break;
            case "action_retrieve_all_history":
                handleHistoryResult(statusCode);
                break;
            case "action_regenerate_crypto_specs":
                handleCryptoSpecs(statusCode);
                break;
        }
    }

    private void handleHistoryResult(int statusCode) {
        // Only a 200 moves on to regenerating the crypto specs. Any other status ends the flow
        // with that code before any key has been changed.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            AdapterRegistry.getInstance().getSyncServiceHelper().regenerateCryptoSpec();
        } else {
            notifyCallback(statusCode);
        }
    }

    private void addKnownHosts(Collection<Object> knownHosts) {
        addItems(new ChangePasswordConverters.KnownHostConverter(),
                AdapterRegistry.getInstance().getKnownHostsDbAdapter(), knownHosts);
    }

    private void handleCryptoSpecs(int statusCode) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            AppSettings settings = AppSettings.getInstance();
            // The keys in use are cleared, in memory and in the key store, before deriving
            // replacements, so the listener sends the change only once both new keys are stored;
            // the copies loaded in startChangePassword are kept for restoring.
            settings.setEncryptionKey(null);
            settings.setHmacKey(null);
            keyStore.removeKey(KeyStorage.KeyType.ENCRIPTION);
            keyStore.removeKey(KeyStorage.KeyType.HMAC);

            KeyStoredListener keyStoredListener = new KeyStoredListener(this);
            CompositeKeyWriter encDecCallback = new CompositeKeyWriter(
                    KeyStorage.KeyType.ENCRIPTION, keyStore, keyStoredListener);
            CompositeKeyWriter hmacCallback = new CompositeKeyWriter(
                    KeyStorage.KeyType.HMAC, keyStore, keyStoredListener);
            KeyProvider encDeckeyProvider = new KeyProvider();
            KeyProvider hmakKeyProvider = new KeyProvider();

            encDeckeyProvider.setCallback(encDecCallback);
            hmakKeyProvider.setCallback(hmacCallback);

            // Both derivations run asynchronously from the new password, and the encryption key
            // uses the IV variant. Each writer is given its key type, the key store and the shared
            // KeyStoredListener, which acts once both keys are present.
            encDeckeyProvider.deriveKeyAsyncWithIv(newPassword);
            hmakKeyProvider.deriveKeyAsync(newPassword);
        } else {
            // A failed spec request ends the flow with its status while the original keys are
            // still in place.
            notifyCallback(statusCode);
        }
    }

    private void registerListener() {
        AdapterRegistry.getInstance().getSyncServiceHelper().addListener(this);
    }

    private void addHosts(Collection<Object> hosts) {
        addItems(new ChangePasswordConverters.HostConverter(),
                AdapterRegistry.getInstance().getHostsDbAdapter(), hosts);
    }

    private void unregisterListener() {
        AdapterRegistry.getInstance().getSyncServiceHelper().removeListener(this);
    }

    private void addIdentities(Collection<Object> identities) {
        addItems(new ChangePasswordConverters.IdentityConverter(),
                AdapterRegistry.getInstance().getIdentityDbAdapter(), identities);
    }

    ChangePasswordModel buildChangePasswordModel(String code) {
        // digest1 is the hash of the new password and digest2 the hash of the old one; the model
        // receives them in that order.
        String digest1 = CryptoHelper.hashPassword(newPassword);
        String digest2 = CryptoHelper.hashPassword(oldPassword);

        // Every local record of these ten kinds is gathered into one list, so the request carries
        // all data along with the password change.
        List<Object> items = new ArrayList<>();
        addSshKeys(items);
        addIdentities(items);
        addHosts(items);
        addRules(items);
        addGroups(items);
        addTags(items);
        addSnippets(items);
        addPortKnockings(items);
        addKnownHosts(items);
        addProxies(items);

        // The salts are read from settings at this point, not from the copies kept in
        // startChangePassword. code is null on the first send and holds the two-factor token on a
        // retry.
        return new ChangePasswordModel(
                digest1,
                digest2,
                items,
                AppSettings.getInstance().getEncryptionSalt(),
                AppSettings.getInstance().getHmacSalt(),
                code
        );
    }

    private void handleChangePasswordResult(int statusCode, Bundle bundle) {
        twoFactorDialog.setLoading(false);
        // Only 201 and -1 take the success path; a 200 goes to handleError.
        if (statusCode == HttpURLConnection.HTTP_CREATED || statusCode == -1) {
            twoFactorDialog.dismiss();
            // When the service returns a new API key, it keeps the current username and replaces
            // the stored key.
            ApiKey key = bundle.getParcelable("bundle_api_key");
            if (key != null) {
                final SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
                key.setUsername(AppSettings.getInstance().getApiKey().getUsername());
                ApiKeyStorage.INSTANCE.save(keyStorage, key);
            }

            // The session is cleared, the user is marked as logged in and the profile is fetched
            // again, all before the callback is told.
            AppSettings.getInstance().clearSession();
            AppSettings.getInstance().setLoggedIn(true);
            AdapterRegistry.getInstance().getSyncServiceHelper().getUserProfile();
            notifyCallback(statusCode);
        } else {
            String errorBody = bundle.getString("bundle_error_body");
            handleError(statusCode, errorBody);
        }
    }

    private void handleError(int statusCode, String errorBody) {
        try {
            // Gson returns null for a null or empty body, which is handled like an unparseable
            // one: the keys are restored and the status is reported.
            UserLoginErrorModel errorModel =
                    new Gson().fromJson(errorBody, UserLoginErrorModel.class);
            if (errorModel == null) {
                storeKeysAndNotify(statusCode);
                return;
            }
            // 487 carries the two-factor authentication state
            if (statusCode == 487) {

                if (errorModel.isAuthiCodeRequired()) {
                    // Code 0 lets the activity drop its progress dialog while the two-factor
                    // prompt is shown; the listener stays registered so it receives the result of
                    // the retried request.
                    callback.onChangePasswordResult(0);
                    authCodeRequested = true;
                    twoFactorDialog = new TwoFactorDialog(context);
                    twoFactorDialog.promptAuthyToken(new TwoFactorCodeCallback(this));
                    twoFactorDialog.setOnCancelListener(new TwoFactorCancelListener(this));
                } else if (errorModel.isAuthyCode()) {
                    // When isAuthyCode is set, the error from getAuthyError is shown in the
                    // current dialog, and the flow waits for another code or a cancel.
                    twoFactorDialog.showError(errorModel.getAuthyError());
                }

            } else {
                // A blocked account gets only the locked dialog with an OK button; on this branch
                // the keys are not restored and the callback is not called.
                if (errorModel.isAuthBlocked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    AlertDialogFactory alertDialogFactory = new AlertDialogFactory(builder);
                    final DialogInterface.OnClickListener listener = new DismissOnClickListener(this);
                    builder = alertDialogFactory
                            .lockedDialog()
                            .setPositiveButton(R.string.ok, listener);
                    builder.show();
                } else {
                    storeKeysAndNotify(statusCode);
                }
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is handled the same way as a missing body.
            e.printStackTrace();
            storeKeysAndNotify(statusCode);
        }
    }

    private void loadKeys() {
        // These fields keep the values from before the change; handleCryptoSpecs clears the
        // settings' copies, not these.
        encryptionKey = AppSettings.getInstance().getEncryptionKey();
        hmacKey = AppSettings.getInstance().getHmacKey();
    }

    private <T extends ContentConvertible, ApiModel> void
    addItems(ApiAdapterAbstract.ConverterToApi<T, ApiModel> converter,
             AdapterInterface<T> adapter,
             Collection<Object> objects) {
        // getItemList is called with null for each adapter. A converter that returns null drops
        // that item, and each kept model is processed in place by objectSerializer before it is
        // added.
        for (T item : adapter.getItemList(null)) {
            ApiModel apiModel = converter.toApiModel(item);
            if (apiModel != null) {
                objectSerializer.decryptNestedFields(apiModel, apiModel.getClass());
                objects.add(apiModel);
            }
        }
    }

    private void addGroups(Collection<Object> groups) {
        addItems(new ChangePasswordConverters.GroupConverter(),
                AdapterRegistry.getInstance().getGroupDbAdapter(), groups);
    }

    public void startChangePassword(String newPassword,
                                    String oldPassword, Callback2 callback) {
        // Registering first makes sure the history result requested below reaches
        // onServiceCallback.
        registerListener();
        this.callback = callback;
        this.newPassword = newPassword;
        this.oldPassword = oldPassword;
        AppSettings settings = AppSettings.getInstance();
        // The salts and keys are captured before anything changes, so storeKeysAndNotify can put
        // them back.
        this.cryptoSalt = settings.getEncryptionSalt();
        this.hmacSalt = settings.getHmacSalt();
        loadKeys();
        // Starts the chain; the next step happens in handleHistoryResult.
        AdapterRegistry.getInstance().getSyncServiceHelper().retrieveAllHistory();
    }
}
