/*
 * Logs the user out by tearing down local account state in three variants built from the same
 * steps. Each variant disconnects every SSH session, calls remove(null) on the database adapters
 * held by AdapterRegistry and deletes the known-hosts file. It then resets the login and
 * credential fields in AppSettings, empties SecureStorage and a fixed set of preference keys,
 * starts ChangePasswordWorker and posts ResetHeaderAfterLogoutEvent. logoutAndRedirect and
 * logoutSilently also reload default shortcuts, null the account preference and track the logout,
 * and only logoutAndRedirect then opens the login screen.
 */
package com.server.auditor.ssh.client.app.changepassword;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.keystore.SecureStorage;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.shortcuts.ShortcutsDefaults;
import com.server.auditor.ssh.client.synchronization.ResetHeaderAfterLogoutEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.analytics.ActiveSessions;

import javax.crypto.SecretKey;

public final class ChangePasswordSessionHelper {

    /**
     * Logout that stays on the current screen. Compared with logoutAndRedirect, it does not reload
     * default shortcuts, reset the account preference, open the login activity or track the
     * logout, but it does send the global action_send_connections broadcast.
     */
    public static void logout(Context context) {
        // Disconnecting first means no live session is left attached to the hosts, identities and
        // keys that the clear helpers below remove.
        SessionManager.getInstance().disconnectAllSessions();

        clearConnectionCaches(context);
        clearSshKeyCaches(context);
        clearSubscriptionCaches();
        clearPlanCaches();
        clearSnippetCache();
        clearSessionCache();

        AppSettings appSettings = AppSettings.getInstance();
        appSettings.setLoggedIn(false);
        appSettings.setProMode(false);
        appSettings.setApiKey((ApiKey) null);
        appSettings.setEncryptionKey((SecretKey) null);
        appSettings.setHmacKey(null);

        AppSettings.getInstance().clearAccountData();

        clearSecureStorage();
        // Sync timestamps, account period and plan data, team info and one-shot flags are removed
        // in a single editor. apply() updates the in-memory preferences at once and writes to disk
        // asynchronously. The widget and lock-pattern flags are stored as false rather than
        // removed.
        AppSettings.getInstance()
                .getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("SA_SERV_TIME")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TorsanoStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("is_need_resend_fcm_push_token")
                .remove("Last Synced Time for bulk")
                .remove("TEAM_INFO_OWNER")
                .remove("TEAM_INFO_NAME")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .apply();

        ChangePasswordWorker.Companion.startWorker();

        AppSettings.getInstance().setTeamMember(false);
        AppSettings.getInstance().setTeamOwner(false);
        // This is a global broadcast on the Context, unlike the LocalBroadcastManager refreshes
        // sent by the clear helpers, so receivers registered with the system get it too.
        context.sendBroadcast(new Intent("action_send_connections"));

        // Posted after every store above has been reset, so any subscriber reads the logged-out
        // state.
        EventBusProvider.getBus().post(new ResetHeaderAfterLogoutEvent());
    }

    /**
     * Removes the API credentials and salts, both PIN codes, the AWS keys and bucket name, and the
     * FCM push token from SecureStorage.
     */
    private static void clearSecureStorage() {
        SecureStorage keyStorage = AppSettings.getInstance().getKeyStorage();
        keyStorage.remove("remote_secret_key");
        keyStorage.remove("remote_hmac_secret_key");
        keyStorage.remove("api_authorization");
        keyStorage.remove("api_username");
        keyStorage.remove("api_salt");
        keyStorage.remove("api_hmac_salt");
        keyStorage.remove("pin_screen_intent_code");
        keyStorage.remove("pin_screen_lock_code");
        keyStorage.remove("aws_access_key");
        keyStorage.remove("aws_secret_key");
        keyStorage.remove("aws_s3_bucket_name");
        keyStorage.remove("fcm_push_token");
    }

    /**
     * Logout followed by navigation to the login screen. Beyond logout, it reloads default
     * shortcuts, also removes the pro-shortcuts promotion flag, sets the account preference to
     * null and records the logout in analytics.
     */
    public static void logoutAndRedirect(Context context) {
        SessionManager.getInstance().disconnectAllSessions();

        clearConnectionCaches(context);
        clearSshKeyCaches(context);
        clearSubscriptionCaches();
        clearPlanCaches();
        clearSnippetCache();
        clearSessionCache();

        AppSettings appSettings = AppSettings.getInstance();
        appSettings.setLoggedIn(false);
        appSettings.setProMode(false);
        appSettings.setApiKey((ApiKey) null);
        appSettings.setEncryptionKey((SecretKey) null);
        appSettings.setHmacKey(null);

        ShortcutsDefaults.loadDefaults(true);
        AppSettings.getInstance().clearAccountData();

        clearSecureStorage();
        // Same keys as in logout, plus key_pro_shortcuts_promoted_v2.5.5.
        AppSettings.getInstance()
                .getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("SA_SERV_TIME")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TorsanoStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("Last Synced Time for bulk")
                .remove("TEAM_INFO_OWNER")
                .remove("TEAM_INFO_NAME")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("key_pro_shortcuts_promoted_v2.5.5")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .remove("is_need_resend_fcm_push_token")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .apply();

        ChangePasswordWorker.Companion.startWorker();

        AppSettings.getInstance().setTeamMember(false);
        AppSettings.getInstance().setTeamOwner(false);
        // The value is null rather than false, so the preference is left with no value at all.
        AppSettings.getInstance().getAccountPreference().setValue((Boolean) null);

        context.sendBroadcast(new Intent("action_send_connections"));

        EventBusProvider.getBus().post(new ResetHeaderAfterLogoutEvent());

        // If SshNavigationDrawerActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes
        // the activities above it instead of stacking a new copy. The VIEW_LOGIN_FRAGMENT action
        // is what selects the login screen.
        Intent loginIntent = new Intent(context, SshNavigationDrawerActivity.class);
        loginIntent.setAction("VIEW_LOGIN_FRAGMENT");
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(loginIntent);

        // Analytics is recorded after the redirect is issued, and plain logout never records it.
        ActiveSessions.getInstance().trackLogout();
    }

    /**
     * Covers the snippet and port-knocking adapters. Tags and tag-host links are covered by
     * clearPlanCaches and the known-hosts table by clearSnippetCache, so the helper names do not
     * match the data each one touches.
     */
    private static void clearSubscriptionCaches() {
        AdapterRegistry.getInstance().getSnippetDbAdapter().remove(null);
        AdapterRegistry.getInstance().getPortKnockingDbAdapter().remove(null);
    }

    private static void clearPlanCaches() {
        AdapterRegistry.getInstance().getTagDbAdapter().remove(null);
        AdapterRegistry.getInstance().getTagHostDbAdapter().remove(null);
    }

    /**
     * Calls remove(null) on twelve connection-related adapters: Pf rules, groups, hosts, chain
     * hosts, SSH, telnet and local configs, identities, recent connections and their cache,
     * completions and proxies. It then asks local listeners to refresh.
     */
    private static void clearConnectionCaches(Context context) {
        AdapterRegistry.getInstance().getPfRulesDbAdapter().remove(null);
        AdapterRegistry.getInstance().getGroupDbAdapter().remove(null);
        AdapterRegistry.getInstance().getHostsDbAdapter().remove(null);
        AdapterRegistry.getInstance().getChainHostsDbAdapter().remove(null);
        AdapterRegistry.getInstance().getSshConfigDbAdapter().remove(null);
        AdapterRegistry.getInstance().getTelnetConfigDbAdapter().remove(null);
        AdapterRegistry.getInstance().getLocalConfigDbAdapter().remove(null);
        AdapterRegistry.getInstance().getIdentityDbAdapter().remove(null);
        AdapterRegistry.getInstance().getLastConnectionDbAdapter().remove(null);
        AdapterRegistry.getInstance().getLastConnectionCacheDbAdapter().remove(null);
        AdapterRegistry.getInstance().getCompletionDbAdapter().remove(null);
        AdapterRegistry.getInstance().getProxyDbAdapter().remove(null);

        // Sent through LocalBroadcastManager, so only receivers registered with that same manager
        // inside this process get it.
        Intent refreshConnectionIntent = new Intent("com.valmenex.gloria.SA_REFRESH_CONNECTIONS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshConnectionIntent);
    }

    private static void clearSshKeyCaches(Context context) {
        AdapterRegistry.getInstance().getSshKeyDbAdapter().remove(null);
        Intent refreshSshKeysIntent = new Intent("com.valmenex.gloria.SA_REFRESH_SSH_KEYS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreshSshKeysIntent);
    }

    /**
     * Same teardown as logoutAndRedirect, but it sends no action_send_connections broadcast and
     * starts no activity.
     */
    public static void logoutSilently(Context context) {
        SessionManager.getInstance().disconnectAllSessions();

        clearConnectionCaches(context);
        clearSshKeyCaches(context);
        clearSubscriptionCaches();
        clearPlanCaches();
        clearSnippetCache();
        clearSessionCache();

        AppSettings appSettings = AppSettings.getInstance();
        appSettings.setLoggedIn(false);
        // Unlike the other two entry points, this resets the trial flag and leaves pro mode
        // unchanged.
        appSettings.setTrialAccount(false);
        appSettings.setApiKey((ApiKey) null);
        appSettings.setEncryptionKey((SecretKey) null);
        appSettings.setHmacKey(null);

        ShortcutsDefaults.loadDefaults(true);
        AppSettings.getInstance().clearAccountData();

        clearSecureStorage();
        // Same keys as logoutAndRedirect except the pro-shortcuts promotion flag, which is kept
        // here.
        AppSettings.getInstance()
                .getPreferences()
                .edit()
                .remove("last_sync_datetime")
                .remove("sync_in_progress")
                .remove("SA_SERV_TIME")
                .remove("key_account_now")
                .remove("key_account_user_type")
                .remove("key_user_account_period_from")
                .remove("key_user_account_period_until")
                .remove("TorsanoStorage.TrialValidUntil")
                .remove("unauthorized_request")
                .remove("Last Synced Time for bulk")
                .remove("TEAM_INFO_OWNER")
                .remove("TEAM_INFO_NAME")
                .remove("key_is_user_profile_received")
                .remove("IS_TRIAL_PROMO_SHOWED")
                .remove("LastOpenedFragment")
                .remove("key_current_plan_type")
                .remove("is_need_resend_fcm_push_token")
                .putBoolean("is_widget_enabled", false)
                .putBoolean("use_lock_pattern", false)
                .apply();

        ChangePasswordWorker.Companion.startWorker();

        AppSettings.getInstance().setTeamMember(false);
        AppSettings.getInstance().setTeamOwner(false);
        AppSettings.getInstance().getAccountPreference().setValue((Boolean) null);

        EventBusProvider.getBus().post(new ResetHeaderAfterLogoutEvent());

        ActiveSessions.getInstance().trackLogout();
    }

    /**
     * Deletes the known-hosts file through AdapterRegistry. The known-hosts table itself is
     * cleared by clearSnippetCache, which every logout calls just before this.
     */
    private static void clearSessionCache() {
        AdapterRegistry.clearKnownHostsFile();
    }

    private static void clearSnippetCache() {
        AdapterRegistry.getInstance().getKnownHostsDbAdapter().remove(null);
    }
}
