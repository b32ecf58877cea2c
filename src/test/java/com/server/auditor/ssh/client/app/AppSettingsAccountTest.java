/*
 * Exercises the AppSettings singleton on Robolectric's application, backed by separate
 * shared-preference files for settings and keys. setUp calls initialize before each test, and each
 * test then uses getInstance, so initialize must run before any getInstance call. One test checks
 * that hasUnsyncedData depends on login and pro mode together. The other checks that requestSync
 * starts the sync service only while logged in.
 */
package com.server.auditor.ssh.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.server.auditor.ssh.client.crypto.KeyStorage;
import com.server.auditor.ssh.client.keystore.PreferencesKeyStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppSettingsAccountTest {

    private Application context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Keys live in their own "keys" preference file, apart from the "default" settings file.
        // The same PreferencesKeyStorage is passed both directly and wrapped in a KeyStorage, so
        // both views read one store.
        PreferencesKeyStorage storage = new PreferencesKeyStorage(new SharedPrefsRepository(
                context.getSharedPreferences("keys", Context.MODE_PRIVATE)));
        AppSettings.initialize(context, new SharedPrefsRepository(
                context.getSharedPreferences("default", Context.MODE_PRIVATE)), storage, new KeyStorage(storage));
    }

    @Test
    public void unsyncedDataOnlyForLoggedInAccountWithoutSubscription() {
        AppSettings settings = AppSettings.getInstance();
        settings.setLoggedIn(false);
        assertFalse(settings.hasUnsyncedData());

        settings.setLoggedIn(true);
        settings.setProMode(false);
        assertTrue(settings.hasUnsyncedData());

        settings.setProMode(true);
        assertFalse(settings.hasUnsyncedData());
    }

    @Test
    public void syncRequestStartsTheSyncServiceOnlyWhenSyncIsOn() {
        AppSettings settings = AppSettings.getInstance();
        settings.setLoggedIn(false);
        settings.requestSync();
        // Robolectric's getNextStartedService returns null when no service has been started since
        // the last call, so a logged-out request must start nothing.
        assertNull(Shadows.shadowOf(context).getNextStartedService());

        settings.setLoggedIn(true);
        settings.requestSync();
        // The intent names its service class explicitly, and its action selects a bulk fetch from
        // the last synced time.
        Intent started = Shadows.shadowOf(context).getNextStartedService();
        assertEquals("action_get_bulk_with_last_synced", started.getAction());
        assertEquals("com.server.auditor.ssh.client.synchronization.SyncIntentService",
                started.getComponent().getClassName());
    }
}
