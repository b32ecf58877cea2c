/*
 * Starts sync and account work by sending an action string and a Bundle of arguments to
 * SyncIntentService. Each request carries the stored API key and this helper's single
 * ResultReceiver. The service answers through that receiver, which forwards each result code and
 * bundle on the main thread to every registered SyncCallbackResultReceiver, so callers add a
 * listener before starting an action. Some work runs here instead of in the service: key
 * derivation after login, the subscription upload, history sending and deletion. The unsynced
 * count reads the bulk adapters directly.
 */
package com.server.auditor.ssh.client.synchronization;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.KeyProvider;
import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.crypto.interfaces.KeyStoredListener;
import com.server.auditor.ssh.client.crypto.writers.CompositeKeyWriter;
import com.server.auditor.ssh.client.security.keys.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.MigrationDeviceModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.utils.EventBusProvider;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The front of the sync and account calls. Each call starts SyncIntentService with an action and
 * its arguments; the service's results come back on the main thread to every listener added here.
 */
public class SyncServiceHelper {

    private final Context mContext;
    /**
     * Each listener appears at most once, because addListener checks with equals.
     */
    private final List<SyncCallbackResultReceiver> mListeners = new ArrayList<>();
    /**
     * The Handler on the main looper makes onReceiveResult run on the main thread, whatever thread
     * the service replies from.
     */
    private final ResultReceiver mResultReceiver =
            new ResultReceiver(new Handler(Looper.getMainLooper())) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Iterating over a copy lets a listener add or remove listeners, itself
                    // included, during its callback without a ConcurrentModificationException.
                    // Such changes apply from the next result on.
                    for (SyncCallbackResultReceiver listener : new ArrayList<>(mListeners)) {
                        listener.onServiceCallback(resultCode, resultData);
                    }
                }
            };

    public SyncServiceHelper(Context context) {
        // The application context is used when it is available, so a long-lived helper does not
        // keep an Activity alive. It is also the context the service is started from.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Whether SSH keys and identities (passwords) are synced, as the account's settings say.
     */
    public static boolean isIdentitySynced() {
        // An unset preference counts as false, so identities and keys stay out of syncing until
        // the setting is turned on.
        return AppSettings.getInstance().getPreferences()
                .getBoolean("use_sync_keys_and_passwords", false);
    }

    public void addListener(SyncCallbackResultReceiver listener) {
        // A second add of an equal listener is ignored, so one listener never receives the same
        // result twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        // Removing a listener that was never added does nothing.
        mListeners.remove(listener);
    }

    private void start(String action, Bundle extras) {
        Intent intent = new Intent(mContext, SyncIntentService.class);
        intent.setAction(action);
        // Null extras are replaced with an empty bundle, so the key and the receiver can still be
        // attached.
        Bundle bundle = extras != null ? extras : new Bundle();
        ApiKey apiKey = AppSettings.getInstance().getApiKey();
        // The stored key is added only when the caller did not supply one, so a key given in
        // extras wins. With no stored key, as before login, the intent goes without one.
        if (apiKey != null && !bundle.containsKey("bundle_api_key")) {
            bundle.putParcelable("bundle_api_key", apiKey);
        }
        intent.putExtras(bundle);
        // Put after the extras, so this helper's receiver replaces any value under the same name
        // in them. The service replies through it.
        intent.putExtra("bundle_result_receiver", mResultReceiver);
        // startService returns at once; results arrive later through mResultReceiver.
        mContext.startService(intent);
    }

    private void start(String action) {
        start(action, null);
    }

    /**
     * Builds a one-entry bundle for actions whose only argument is Parcelable.
     */
    private static Bundle with(String key, android.os.Parcelable value) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(key, value);
        return bundle;
    }

    // Account.

    public void checkUserName(String username) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_username", username);
        start("action_check_username", bundle);
    }

    public void registration(User user) {
        start("action_registration", with("bundle_user_object", user));
    }

    public void registrationForTrial(User user, boolean sendSyncEmail) {
        Bundle bundle = with("bundle_user_object", user);
        bundle.putBoolean("send_sync_email", sendSyncEmail);
        start("action_registration_for_trial", bundle);
    }

    public void resetPassword(String email) {
        // Only the email is known here, so the other eight constructor arguments are null.
        start("action_reset_password", with("bundle_user_object",
                new User(email, null, null, null, null, null, null, null, null)));
    }

    public void startTeamMembershipChecking(UserAuthModel authModel) {
        // The auth model is keyed by the full name of its class, as are the login, relogin and
        // migration models below.
        start("action_check_team_membership", with(UserAuthModel.class.getName(), authModel));
    }

    public void startExperimentalLogin(UserAuthModel authModel) {
        start("action_login", with(UserAuthModel.class.getName(), authModel));
    }

    public void startExperimentalReLogin(UserAuthModel authModel) {
        start("action_relogin", with(UserAuthModel.class.getName(), authModel));
    }

    public void startExperimentalLogout() {
        start("action_logout");
    }

    public void migrateAPI(MigrationDeviceModel model) {
        start("action_api_migration", with(MigrationDeviceModel.class.getName(), model));
    }

    /**
     * After a login: stores the API key the server returned in "bundle_api_key", under the
     * username logged in with, then derives the encryption and HMAC keys from the password and
     * the key's salts. The listener is called once both keys are stored.
     */
    public void generateKeys(final KeyStoredListener listener, Bundle loginResult,
                             String username, String password) {
        AppSettings settings = AppSettings.getInstance();
        ApiKey apiKey = loginResult.getParcelable("bundle_api_key");
        // The bundle must hold an ApiKey under bundle_api_key, because setUsername is called on it
        // directly. It gets the username before it is saved.
        apiKey.setUsername(username);
        // The key is saved, set in the settings and the logged-in flag raised before any
        // derivation starts. From then on, start() attaches this key to every service call.
        ApiKeyStorage.INSTANCE.save(settings.getKeyStorage(), apiKey);
        settings.setApiKey(apiKey);
        settings.setLoggedIn(true);

        final KeyStorage keyStorage = settings.getCryptoKeyStorage();
        // The old encryption and HMAC keys are removed first, so none from an earlier account
        // remains while the new ones are derived.
        keyStorage.removeKey(KeyStorage.KeyType.ENCRIPTION);
        keyStorage.removeKey(KeyStorage.KeyType.HMAC);
        // Counts completions from both key writers. The outer listener fires when the count
        // reaches exactly 2, which happens once, whichever derivation finishes first. A null
        // listener is allowed.
        KeyStoredListener bothStored = new KeyStoredListener() {
            private int mStored;

            @Override
            public void onKeyStored() {
                if (++mStored == 2 && listener != null) {
                    listener.onKeyStored();
                }
            }
        };
        KeyProvider encryption = new KeyProvider();
        KeyProvider hmac = new KeyProvider();
        encryption.setCallback(new CompositeKeyWriter(KeyStorage.KeyType.ENCRIPTION, keyStorage, bothStored));
        hmac.setCallback(new CompositeKeyWriter(KeyStorage.KeyType.HMAC, keyStorage, bothStored));
        // Both derivations run asynchronously, and this method returns before either key is
        // stored. The encryption key is derived with an IV, the HMAC key without.
        encryption.deriveKeyAsyncWithIv(password);
        hmac.deriveKeyAsync(password);
    }

    public void getUserProfile() {
        start("action_get_user_profile");
    }

    public void activateDevice() {
        start("action_activate_current_mobile_device");
    }

    public void putSettings(SASettings settings) {
        start("action_put_settings", with("bundle_sa_settings", settings));
    }

    public void regenerateCryptoSpec() {
        start("action_regenerate_crypto_specs");
    }

    public void startChangePassword(ChangePasswordModel model) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_change_password_object", new Gson().toJson(model));
        start("action_change_password", bundle);
    }

    public void requestChangeEmail(ChangeEmailModel model) {
        start("action_change_email", with("bundle_user_object", model));
    }

    public void requestVerifyEmail() {
        start("action_verify_email");
    }

    /**
     * Sends the store purchase to the server; the answer is posted as a SubscriptionRestoredEvent
     * or a SubscriptionNotRestoredEvent, and the profile is loaded again after a success.
     */
    public void updateSubscription(Context context, String purchaseToken, String sku) {
        // enqueue makes the request asynchronous: this method returns at once, and callers learn
        // the outcome only from the posted event.
        RetrofitHelper.getAuthSyncRestInterface(AppSettings.getInstance().getApiKey())
                .postSubscription(purchaseToken, sku).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            EventBusProvider.getBus().post(new SubscriptionRestoredEvent());
                            // After a success the profile is fetched again through the service, so
                            // listeners receive the profile as it stands after the change.
                            getUserProfile();
                        } else {
                            // A non-2xx answer gives a message built from the status code; for
                            // example, 402 becomes "Error code 402".
                            EventBusProvider.getBus().post(new SubscriptionNotRestoredEvent(
                                    "Error code " + response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // A network or conversion failure passes the throwable's message, which
                        // may be null.
                        EventBusProvider.getBus().post(new SubscriptionNotRestoredEvent(t.getMessage()));
                    }
                });
    }

    // Sync.

    public void startFullSync() {
        start("action_full_sync");
    }

    public void startProfileAndBulkSync() {
        start("action_full_profile_bulk_sync");
    }

    public void reloadAllData(boolean syncStateUpdated) {
        start("action_reload_all_data");
    }

    /**
     * How many local objects the server doesn't have yet: changed ones and deletions.
     */
    public int calcUnsyncedDataCount() {
        // Counted before login too, with no keys yet: the models the upload takes, not encrypted.
        AdapterRegistry r = AdapterRegistry.getInstance();
        // The identity and SSH key lists are read only when that sync is on. Otherwise their
        // entries stay null and add nothing.
        boolean identities = isIdentitySynced();
        List<?>[] lists = {r.getGroupBulkAdapter().getUpdateModels(), r.getHostBulkAdapter().getUpdateModels(),
                r.getKnownHostBulkAdapter().getUpdateModels(), r.getPortKnockingBulkAdapter().getUpdateModels(),
                r.getSnippetBulkAdapter().getUpdateModels(), r.getRuleBulkAdapter().getUpdateModels(),
                r.getProxyBulkAdapter().getUpdateModels(), r.getSshConfigBulkAdapter().getUpdateModels(),
                identities ? r.getIdentityBulkAdapter().getUpdateModels() : null,
                identities ? r.getSshKeyBulkAdapter().getUpdateModels() : null,
                r.getTagBulkAdapter().getUpdateModels(), r.getTelnetConfigBulkAdapter().getUpdateModels()};
        // Adds up the list sizes, with a null list counting as zero. For example, 3 changed hosts,
        // 2 changed snippets and 4 changed identities give 5 when identity sync is off, and 9 when
        // it is on.
        int count = 0;
        for (List<?> list : lists) {
            count += list != null ? list.size() : 0;
        }
        return count;
    }

    // History.

    public void retrieveAllHistory() {
        start("action_retrieve_all_history");
    }

    /**
     * Loads the history from the server; SyncIntentService pages through all of it.
     */
    public void startHistorySync(Integer limit, Integer offset) {
        start("action_retrieve_all_history");
    }

    /**
     * Sends the connections made since the last send.
     */
    public void startHistorySend() {
        // When logged out, nothing is sent and no error is given. When logged in, the history
        // adapter sends with the stored key.
        if (AppSettings.getInstance().isLoggedIn()) {
            AdapterRegistry.getInstance().getHistoryApiAdapter()
                    .sendHistory(AppSettings.getInstance().getApiKey());
        }
    }

    public void deleteAllHistory() {
        // Same guard as startHistorySend: when logged out, nothing is deleted on the server.
        if (AppSettings.getInstance().isLoggedIn()) {
            AdapterRegistry.getInstance().getHistoryApiAdapter()
                    .deleteAllHistory(AppSettings.getInstance().getApiKey());
        }
    }
}
