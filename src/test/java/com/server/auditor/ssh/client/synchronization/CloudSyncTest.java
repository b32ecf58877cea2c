/*
 * Checks sync starting from the app's launch. setUp starts a SyncServer, points the base URL at
 * it, launches the drawer activity, then registers and signs in one account. Records are written
 * through API or DB adapters, pushed with fullSync, and checked on both sides. On the server,
 * chosen fields must differ from the plain text. Locally, after a logout and a new sign-in or
 * after a reload, they must read back as written. signIn, fullSync and host are public static, so
 * AccountChangesTest and other classes reuse them.
 */
package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.fragments.loginregistration.AccountLoginTest;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.torsano.stubs.syncserver.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * From the app's start: what is saved locally goes up encrypted through SyncServiceHelper
 * and comes back decrypted, to this install or a new one; deletions go both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SyncServer.start(0);
        System.setProperty(SyncConstants.BASE_URL_PROPERTY, server.getBaseUrl());
        AppHost.prepare();
        Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        AccountLoginTest.register("sync@example.com", "secret-3");
        signIn("sync@example.com", "secret-3");
    }

    /** Logs in from the login screen and lets the first sync run, as after an install. */
    public static void signIn(String email, String password) throws Exception {
        AccountLoginTest.login(email, password);
        SyncServiceRun.drain();
        // The second drain runs services queued while the first drain's final main-thread idle
        // delivered results, such as a sync started once login completes.
        SyncServiceRun.drain();
        AccountLoginTest.waitFor(() -> AppSettings.getInstance().isLoggedIn());
        Thread.sleep(500);
        // The profile fetch leaves the stored profile settings current before the test starts.
        AdapterRegistry.getInstance().getSyncServiceHelper().getUserProfile();
        SyncServiceRun.drain();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(SyncConstants.BASE_URL_PROPERTY);
    }

    /**
     * Each call sleeps 5.5 s first, so every full sync adds that much to a test's run time.
     */
    public static void fullSync() throws InterruptedException {
        Thread.sleep(5500); // the app skips a sync within 5 s of the last one
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        SyncServiceRun.drain();
    }

    private static String field(List<JsonObject> objects, String name) {
        // Exactly one object is required, so the field is never read from an arbitrary one of
        // several.
        assertEquals(1, objects.size());
        return objects.get(0).get(name).getAsString();
    }

    public static long host(String address, Long groupId) {
        // The address serves as both label and address.
        HostDBModel host = new HostDBModel(address, address, OsIconProvider.OsModelType.none, groupId, null, null, null, null, null);
        host.setBackspaceType(false);
        // Posting through the API adapter marks the row for the next upload. The returned value is
        // its local id, which the tests pass to getItemByLocalId.
        return AdapterRegistry.getInstance().getHostsApiAdapter().postItem(host);
    }

    @Test
    public void aNewInstallGetsHostsGroupsIdentitiesAndKeysBackDecrypted() throws Exception {
        AdapterRegistry r = AdapterRegistry.getInstance();
        // Keys and passwords are sent only with this setting on, and the settings are put to the
        // server before anything is posted.
        AppSettings.getInstance().getPreferences().edit().putBoolean("use_sync_keys_and_passwords", true).apply();
        r.getSyncServiceHelper().putSettings(new SASettings(RuntimeEnvironment.getApplication()));
        long key = r.getSshKeyApiAdapter().postItem(new SshKeyDBModel("laptop", "phrase", "PRIVATE", "PUBLIC"));
        r.getIdentityApiAdapter().postItem(new IdentityDBModel("deploy", "pw-1", "deploy id", key, true));
        long group = r.getGroupApiAdapter().postItem(new GroupDBModel("prod"));
        host("db.example.org", group);
        fullSync();

        // Each compared field holds the plain text it was written with, so inequality on the
        // server shows it went up encrypted.
        assertNotEquals("PRIVATE", field(server.getObjects("sync@example.com", "sshkeycrypt_set"), "private_key"));
        assertNotEquals("pw-1", field(server.getObjects("sync@example.com", "identity_set"), "password"));
        assertNotEquals("prod", field(server.getObjects("sync@example.com", "group_set"), "label"));
        assertNotEquals("db.example.org", field(server.getObjects("sync@example.com", "host_set"), "address"));

        // Logging out clears the local tables, as the next line asserts, so everything read after
        // signIn must come from the server.
        r.getSyncServiceHelper().startExperimentalLogout();
        SyncServiceRun.drain();
        assertTrue(r.getHostsDbAdapter().getAllItems().isEmpty() && r.getSshKeyDbAdapter().getAllItems().isEmpty());
        signIn("sync@example.com", "secret-3");

        HostDBModel host = r.getHostsDbAdapter().getAllItems().get(0);
        assertEquals("db.example.org", host.getAddress());
        // The host's group id resolves to the restored group, so links survive the round trip by
        // local id.
        assertEquals("prod", r.getGroupDbAdapter().getItemByLocalId(host.getGroupId()).getTitle());
        IdentityDBModel identity = r.getIdentityDbAdapter().getAllItems().get(0);
        assertEquals("pw-1", identity.getPassword());
        assertEquals("PRIVATE", r.getSshKeyDbAdapter().getItemByLocalId(identity.getSshKeyId()).getPrivateKey());
    }

    @Test
    public void withoutKeysAndPasswordsSyncedAHostKeepsItsUserAndPassword() throws Exception {
        AdapterRegistry r = AdapterRegistry.getInstance();
        // The identity is added straight through the DB adapter, with key-and-password sync left
        // off.
        long identity = r.getIdentityDbAdapter().add(new IdentityDBModel("deploy", "pw-1", "", false));
        SshProperties ssh = new SshProperties(22, "Monokai", 12, "UTF-8", null, true, null);
        long config = r.getSshConfigDbAdapter().add(ssh.toDBModel(identity, null, null));
        r.getHostsDbAdapter().add(new Host("db.example.org", "db", ssh, null, null, null, Boolean.FALSE)
                .toDBModel(config, null, null, null, null, null));
        fullSync();

        // The SSH config goes up but its identity does not, because keys and passwords are not
        // being synced.
        assertEquals(1, server.getObjects("sync@example.com", "sshconfig_set").size());
        assertTrue(server.getObjects("sync@example.com", "identity_set").isEmpty());
        // The local config still points at the local identity, which keeps its password.
        Long linked = r.getSshConfigDbAdapter().getItemByLocalId(config).getIdentityId();
        assertEquals(Long.valueOf(identity), linked);
        assertEquals("pw-1", r.getIdentityDbAdapter().getItemByLocalId(linked).getPassword());
    }

    @Test
    public void aDeletionOnEitherSideReachesTheOther() throws Exception {
        AdapterRegistry r = AdapterRegistry.getInstance();
        long mine = host("a.example.org", null);
        long theirs = host("b.example.org", null);
        fullSync();
        assertEquals(2, server.getObjects("sync@example.com", "host_set").size());

        // The first host is deleted locally through the sync service utils.
        r.getSyncServiceUtils(r.getSyncServiceHelper()).deleteHost(mine);
        // The other device's deletion needs the server id, which the first sync stored on the
        // local row.
        List<Long> gone = java.util.Collections.singletonList(r.getHostsDbAdapter().getItemByLocalId(theirs).getIdOnServer());
        // Another device deletes the other host.
        RetrofitHelper.getAuthSyncRestInterface(AppSettings.getInstance().getApiKey()).postFullBulk(new BulkModel(false,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                new DeleteSet(null, null, null, gone, null, null, null, null, null, null, null, null, null, null, null),
                null)).execute();
        // One sync both uploads the local deletion and applies the deletion made on the server.
        fullSync();

        assertTrue(server.getObjects("sync@example.com", "host_set").isEmpty());
        assertTrue(r.getHostsDbAdapter().getAllItems().isEmpty());
    }

    @Test
    public void hostGoesUpEncryptedAndComesBackDecrypted() throws Exception {
        HostsDBAdapter hosts = AdapterRegistry.getInstance().getHostsDbAdapter();
        SshProperties ssh = new SshProperties(22, "Monokai", 12, "UTF-8", null, true, null);
        long configId = AdapterRegistry.getInstance().getSshConfigDbAdapter().add(ssh.toDBModel(null, null, null));
        hosts.add(new Host("db.example.org", "db", ssh, null, null, null, Boolean.FALSE).toDBModel(configId, null, null, null, null, null));
        // The wait takes startFullSync past the five-second window after sign-in.
        Thread.sleep(5500);

        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        SyncServiceRun.drain();

        List<com.google.gson.JsonObject> onServer = server.getObjects("sync@example.com", "host_set");
        assertEquals(1, onServer.size());
        // The address on the server differs from the plain text, showing it went up encrypted.
        assertNotEquals("db.example.org", onServer.get(0).get("address").getAsString());

        // All data is reloaded from the server, so the local row is rebuilt from the encrypted
        // copy.
        AdapterRegistry.getInstance().getSyncServiceHelper().reloadAllData(false);
        SyncServiceRun.drain();

        // getApplicationModel builds the Host with its SSH properties from the first row not
        // marked deleted.
        Host host = hosts.getApplicationModel(hosts.getItemListWhichNotDeleted().get(0).getIdInDatabase());
        assertEquals("db.example.org", host.getHost());
        assertTrue(host.getSshProperties() != null);
    }
}
