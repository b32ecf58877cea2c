package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.security.keys.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's settings and session state: the migrated default preferences, the secure key store
 * (SecureStorage, byte values) and the crypto KeyStorage over it, the keys in use and the account
 * state. TorsanoApplication hands the storage over once it is built (initialize).
 */
public class AppSettings {

    private static final String KEY_PRO_MODE = "is_pro_mode";
    private static final String KEY_THEME = "theme_settings";
    private static final String KEY_EMAIL_CONFIRMED = "is_email_confirmed";
    private static final String KEY_PLAN_TYPE = "key_current_plan_type";
    private static final String KEY_ACCOUNT_TYPE = "key_account_user_type";
    private static final String KEY_FIRST_RUN = "is_first_run";
    private static final String KEY_INITIAL_SYNC_DONE = "is_initial_sync_done";
    private static final String KEY_HISTORY_COUNT = "history_count";
    private static final String KEY_TRIAL_EXPIRED_DISMISSED = "trial_expired_dismissed";
    private static final String KEY_CHOOSE_PLAN_DISMISSED = "choose_plan_dismissed";
    private static final String KEY_LOCAL_SALT = "local_salt";
    /** JNCryptor takes 8-byte salts. */
    private static final int SALT_LENGTH = 8;
    private static final String[] THEME_NAMES = {"White", "Dark", "Black"};

    private static AppSettings instance;
    private static boolean themeChanged;

    private Context context;
    private AppPreferences preferences;
    private SecureStorage keyStorage;
    private KeyStorage cryptoKeyStorage;

    private SecretKey localKey;
    private SecretKey encryptionKey;
    private SecretKey hmacKey;
    private boolean cloudSync = true;

    private final MutableLiveData<Boolean> loggedIn = new MutableLiveData<>();
    private final MutableLiveData<Boolean> syncInProgress = new MutableLiveData<>();
    // Starts set (to no answer yet) so the drawer's observer builds its menu at once.
    private final MutableLiveData<Boolean> teamSubscription = new MutableLiveData<>((Boolean) null);
    private final MutableLiveData<Boolean> accountPreference = new MutableLiveData<>();

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Takes the storage chosen and migrated at start; the login state follows the stored API key.
     */
    public static synchronized void initialize(Context context, AppPreferences preferences,
                                               SecureStorage keyStorage, KeyStorage cryptoKeyStorage) {
        AppSettings settings = new AppSettings();
        settings.context = context;
        settings.preferences = preferences;
        settings.keyStorage = keyStorage;
        settings.cryptoKeyStorage = cryptoKeyStorage;
        instance = settings;
        settings.setLoggedIn(settings.getApiKey() != null);
    }

    public static boolean isThemeChanged() {
        return themeChanged;
    }

    public static void setThemeChanged(boolean changed) {
        themeChanged = changed;
    }

    private static void update(MutableLiveData<Boolean> data, boolean value) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }

    public Context getContext() {
        return context;
    }

    // Storage

    public AppPreferences getPreferences() {
        return preferences;
    }

    public SecureStorage getKeyStorage() {
        return keyStorage;
    }

    public KeyStorage getCryptoKeyStorage() {
        return cryptoKeyStorage;
    }

    // Keys: held in memory once set; otherwise read back from the key store.

    private SecretKey loadKey(KeyStorage.KeyType type) {
        if (cryptoKeyStorage == null) {
            return null;
        }
        byte[] stored = cryptoKeyStorage.loadKey(type);
        return stored.length == 0 ? null : new SecretKeySpec(stored, "AES");
    }

    public void setLocalKey(SecretKey key) {
        localKey = key;
    }

    public SecretKey getLocalKey(Context context) {
        if (localKey == null) {
            localKey = loadKey(KeyStorage.KeyType.LOCAL);
        }
        return localKey;
    }

    public void setEncryptionKey(SecretKey key) {
        encryptionKey = key;
    }

    public SecretKey getEncryptionKey() {
        if (encryptionKey == null) {
            encryptionKey = loadKey(KeyStorage.KeyType.ENCRIPTION);
        }
        return encryptionKey;
    }

    public void setHmacKey(SecretKey key) {
        hmacKey = key;
    }

    public SecretKey getHmacKey() {
        if (hmacKey == null) {
            hmacKey = loadKey(KeyStorage.KeyType.HMAC);
        }
        return hmacKey;
    }

    /** Drops the keys held in memory, so the next use reads them from the key store. */
    public void clearSession() {
        encryptionKey = null;
        hmacKey = null;
    }

    /** The salt of the local key, made once and kept in the key store. */
    public byte[] getSalt() {
        byte[] salt = keyStorage.get(KEY_LOCAL_SALT, new byte[0]);
        if (salt.length == 0) {
            salt = new byte[SALT_LENGTH];
            new SecureRandom().nextBytes(salt);
            keyStorage.put(KEY_LOCAL_SALT, salt);
        }
        return salt;
    }

    /** The account's Base64 encryption salt, or null without an account. */
    public String getEncryptionSalt() {
        ApiKey apiKey = getApiKey();
        return apiKey == null ? null : apiKey.getBase64Salt();
    }

    /** The account's Base64 HMAC salt, or null without an account. */
    public String getHmacSalt() {
        ApiKey apiKey = getApiKey();
        return apiKey == null ? null : apiKey.getBase64HMacSalt();
    }

    // Account

    public ApiKey getApiKey() {
        return keyStorage == null ? null : ApiKeyStorage.INSTANCE.load(keyStorage);
    }

    public void setApiKey(ApiKey apiKey) {
        ApiKeyStorage.INSTANCE.save(keyStorage, apiKey);
    }

    public boolean hasCredentials() {
        return getApiKey() != null;
    }

    /** Forgets the account state held here; the stored credentials are removed by the caller. */
    public void clearAccountData() {
        clearSession();
        setProMode(false);
        setLoggedIn(false);
        setEmailConfirmed(false);
    }

    public boolean isLoggedIn() {
        return Boolean.TRUE.equals(loggedIn.getValue());
    }

    public void setLoggedIn(boolean value) {
        update(loggedIn, value);
    }

    public MutableLiveData<Boolean> getLoggedInLiveData() {
        return loggedIn;
    }

    public boolean isEmailVerified() {
        return preferences.getBoolean(KEY_EMAIL_CONFIRMED, false);
    }

    public void setEmailConfirmed(boolean confirmed) {
        preferences.edit().putBoolean(KEY_EMAIL_CONFIRMED, confirmed).apply();
    }

    public void setPlanType(String planType) {
        preferences.edit().putString(KEY_PLAN_TYPE, planType).apply();
    }

    public void setAccountType(String accountType) {
        preferences.edit().putString(KEY_ACCOUNT_TYPE, accountType).apply();
    }

    public void setTrialAccount(boolean trial) {
        preferences.edit().putBoolean("is_trial_account", trial).apply();
    }

    public void setTeamMember(boolean member) {
        update(teamSubscription, member);
    }

    public void setTeamOwner(boolean owner) {
        preferences.edit().putBoolean("is_team_owner", owner).apply();
    }

    public MutableLiveData<Boolean> getTeamSubscriptionLiveData() {
        return teamSubscription;
    }

    public MutableLiveData<Boolean> getAccountPreference() {
        return accountPreference;
    }

    // Paid features: all follow the account's pro mode.

    public boolean isProMode() {
        return preferences.getBoolean(KEY_PRO_MODE, false);
    }

    public void setProMode(boolean proMode) {
        preferences.edit().putBoolean(KEY_PRO_MODE, proMode).apply();
    }

    public boolean areAdvancedFeaturesAvailable() {
        return isProMode();
    }

    public boolean isAutocompleteAvailable() {
        return isProMode();
    }

    public boolean isSnippetEnabled() {
        return isProMode();
    }

    public boolean isOptionalKeysEnabled() {
        return isProMode();
    }

    public boolean isLastTabHotkeyEnabled() {
        return isProMode();
    }

    public boolean isMultiTabEnabled() {
        return isProMode();
    }

    // Sync

    public boolean isSyncEnabled() {
        return isLoggedIn();
    }

    /** Cloud sync on its own, without a request from the user, e.g. after unlocking. */
    public void setCloudSync(boolean enabled) {
        cloudSync = enabled;
    }

    public boolean isAutoSyncEnabled() {
        return cloudSync;
    }

    public boolean isInitialSyncNeeded() {
        return !preferences.getBoolean(KEY_INITIAL_SYNC_DONE, false);
    }

    public void setInitialSyncDone(boolean done) {
        preferences.edit().putBoolean(KEY_INITIAL_SYNC_DONE, done).apply();
    }

    public MutableLiveData<Boolean> getSyncInProgressState() {
        return syncInProgress;
    }

    // Appearance: the theme is stored by name (White, Dark, Black); its index is the theme id.

    public int getThemeId() {
        String name = preferences.getString(KEY_THEME, THEME_NAMES[0]);
        for (int i = 0; i < THEME_NAMES.length; i++) {
            if (THEME_NAMES[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    public void setTheme(String themeName) {
        preferences.edit().putString(KEY_THEME, themeName).apply();
    }

    public void setThemeIndex(int index) {
        setTheme(THEME_NAMES[index]);
    }

    public int getKeyboardStyle() {
        return getThemeId();
    }

    // Other settings

    public boolean isShowTabsAnyway() {
        return "show_always".equals(preferences.getString("terminal_tabs_settings", "show_time"));
    }

    /** Gestures are handled only while the app is not locked. */
    public boolean isGestureHandlingAllowed() {
        return !preferences.getBoolean("app_locked", false);
    }

    public boolean isFingerprintDisabled() {
        return preferences.getBoolean("fingerprint_disabled", false);
    }

    public boolean isAnalyticsEnabled() {
        return preferences.getBoolean("analytics_enabled", true);
    }

    public boolean isHistoryEnabled() {
        return preferences.getBoolean("history_enabled", true);
    }

    public boolean isLocalDiscoveryEnabled() {
        return preferences.getBoolean("local_discovery_enabled", true);
    }

    /** The rate prompt is skipped once the user has asked not to see it again. */
    public boolean shouldSkipRatePrompt() {
        return preferences.getBoolean("dontshowagain", false);
    }

    public void setHistoryCount(int count) {
        preferences.edit().putInt(KEY_HISTORY_COUNT, count).apply();
    }

    public void setFirstRun(boolean firstRun) {
        preferences.edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
    }

    public void setTrialExpiredDismissed(boolean dismissed) {
        preferences.edit().putBoolean(KEY_TRIAL_EXPIRED_DISMISSED, dismissed).apply();
    }

    public void setChoosePlanDismissed(boolean dismissed) {
        preferences.edit().putBoolean(KEY_CHOOSE_PLAN_DISMISSED, dismissed).apply();
    }

    // Account state and sync requests of the account screens, the drawer and the editors.

    private boolean sessionReloading;

    /**
     * A logged-in account without a subscription keeps its changes on this device only: sync is
     * off for it, so the editors and logout warn about unsynced data.
     */
    public boolean hasUnsyncedData() {
        return isLoggedIn() && !isProMode();
    }

    /**
     * Asks the sync service for an incremental sync, as SyncServiceHelper does, without a result
     * receiver; the service is named by its class name so that these settings need no sync code.
     */
    public void requestSync() {
        if (!isSyncEnabled() || context == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent("action_get_bulk_with_last_synced");
        intent.setClassName(context, "com.server.auditor.ssh.client.synchronization.SyncIntentService");
        ApiKey apiKey = getApiKey();
        if (apiKey != null) {
            intent.putExtra("bundle_api_key", apiKey);
        }
        context.startService(intent);
    }

    /**
     * After a relogin or a rejected request: drops the keys held in memory and reads the stored
     * account back, so the next request uses the stored credentials.
     */
    public void reloadSession() {
        sessionReloading = true;
        try {
            clearSession();
            refreshAccountState();
        } finally {
            sessionReloading = false;
        }
    }

    public boolean isSessionReloading() {
        return sessionReloading;
    }

    /** After a login or a profile update: the login state follows the stored credentials. */
    public void refreshAccountState() {
        setLoggedIn(getApiKey() != null);
    }

    /** After a login the push token is sent again with the next device activation. */
    public void refreshDeviceState() {
        preferences.edit().putBoolean("is_need_resend_fcm_push_token", true).apply();
    }

    public void onTrialRegistered() {
        setTrialAccount(true);
    }
}
