package com.server.auditor.ssh.client.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.fragments.loginregistration.AccountLoginTest;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.torsano.stubs.syncserver.SyncServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Job 21 from the app's start: a host saved locally goes up encrypted through SyncServiceHelper
 * and comes back decrypted when the data is loaded again from the server.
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
        AccountLoginTest.login("sync@example.com", "secret-3");
        SyncServiceRun.drain();
        SyncServiceRun.drain();
        AccountLoginTest.waitFor(() -> AppSettings.getInstance().isLoggedIn());
        Thread.sleep(500);
        AdapterRegistry.getInstance().getSyncServiceHelper().getUserProfile();
        SyncServiceRun.drain();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(SyncConstants.BASE_URL_PROPERTY);
    }

    @Test
    public void hostGoesUpEncryptedAndComesBackDecrypted() throws Exception {
        HostsDBAdapter hosts = AdapterRegistry.getInstance().getHostsDbAdapter();
        SshProperties ssh = new SshProperties(22, "Monokai", 12, "UTF-8", null, true, null);
        long configId = AdapterRegistry.getInstance().getSshConfigDbAdapter().add(ssh.toDBModel(null, null, null));
        hosts.add(new Host("db.example.org", "db", ssh, null, null, null, Boolean.FALSE).toDBModel(configId, null, null, null, null, null));
        Thread.sleep(5500);

        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        SyncServiceRun.drain();

        List<com.google.gson.JsonObject> onServer = server.getObjects("sync@example.com", "host_set");
        assertEquals(1, onServer.size());
        assertNotEquals("db.example.org", onServer.get(0).get("address").getAsString());

        AdapterRegistry.getInstance().getSyncServiceHelper().reloadAllData(false);
        SyncServiceRun.drain();

        Host host = hosts.getApplicationModel(hosts.getItemListWhichNotDeleted().get(0).getIdInDatabase());
        assertEquals("db.example.org", host.getHost());
        assertTrue(host.getSshProperties() != null);
    }
}
