/*
 * Calls BulkMergeHosts.merge directly with one server host and a DeleteSet, against rows put
 * straight into the hosts table. setUp gives AppSettings an ApiKey plus encryption and HMAC keys,
 * so the server copy built by fromServer can pass through EncryptedFieldsProcessor. Each local
 * row's status and updated_at, compared with the server copy's, decide the outcome. The timestamps
 * differ by five seconds to set which side is newer.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.AppHost;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.crypto.EncryptedFieldsProcessor;
import com.server.auditor.ssh.client.crypto.StringCipher;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.synchronization.SyncIntentService;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import javax.crypto.spec.SecretKeySpec;

import static com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract.STATUS_CHANGED;
import static com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract.STATUS_DELETED;
import static com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract.STATUS_SYNCED;

/**
 * The merge rules of a bulk download, through BulkMergeHosts: the newer side wins, and a deletion
 * on one side beats an older copy on the other.
 */
@RunWith(RobolectricTestRunner.class)
public class BulkMergeRulesTest {

    private HostsDBAdapter hosts;

    @Before
    public void setUp() {
        AppHost.prepare();
        AppSettings.getInstance().setApiKey(new ApiKey("u@example.com", "k", "AAAAAAAAAAA=", "AAAAAAAAAAA="));
        AppSettings.getInstance().setEncryptionKey(new SecretKeySpec(new byte[32], "AES"));
        AppSettings.getInstance().setHmacKey(new SecretKeySpec(new byte[32], "AES"));
        hosts = AdapterRegistry.getInstance().getHostsDbAdapter();
    }

    /** The server's copy of a host as it comes down, its fields encrypted. */
    private static HostFullData fromServer(long id, Long localId, String address, String updatedAt) {
        // The JSON uses the API's field names. local_id is written unquoted, so a null Long
        // becomes JSON null.
        HostFullData host = new Gson().fromJson(String.format("{\"id\":%d,\"local_id\":%s,\"address\":\"%s\","
                + "\"label\":\"h\",\"updated_at\":\"%s\"}", id, localId, address, updatedAt), HostFullData.class);
        return new EncryptedFieldsProcessor(new StringCipher()).decryptNestedFields(host, HostFullData.class);
    }

    private long local(String address, long serverId, int status, String updatedAt) {
        HostDBModel host = new HostDBModel("h", address, OsIconProvider.OsModelType.none, null, null, null, null, null, null);
        host.setBackspaceType(false);
        host.setIdOnServer(serverId);
        host.setStatus(status);
        host.setUpdatedAtTime(updatedAt);
        // Adding straight through the DB adapter keeps the given status and timestamp, and returns
        // the local id.
        return hosts.add(host);
    }

    private static void merge(HostFullData host, Long... deletedOnServer) {
        // The server ids go in the same DeleteSet position that CloudSyncTest fills with host ids.
        DeleteSet deleted = new DeleteSet(null, null, null, Arrays.asList(deletedOnServer),
                null, null, null, null, null, null, null, null, null, null, null);
        new BulkMergeHosts().merge(Collections.singletonList(host), deleted, SyncIntentService.MergeType.DefaultMerge);
    }

    @Test
    public void theServersNewerCopyReplacesALocalChange() {
        // The local row is changed at 10:00:00, and the server copy of id 7 is five seconds newer.
        long id = local("mine.example.org", 7, STATUS_CHANGED, "2024-01-01T10:00:00");

        merge(fromServer(7, null, "theirs.example.org", "2024-01-01T10:00:05"));

        assertEquals("theirs.example.org", hosts.getItemByLocalId(id).getAddress());
        // The server copy replaced the local change, so the row counts as synced again.
        assertEquals(STATUS_SYNCED, hosts.getItemByLocalId(id).getStatus());
    }

    @Test
    public void aNewerLocalChangeIsKeptAndGoesUpWithTheNextSync() {
        // The local row has no server id. The server copy names it through local_id, and the local
        // change is five seconds newer.
        long id = local("mine.example.org", -1, STATUS_CHANGED, "2024-01-01T10:00:05");

        merge(fromServer(7, id, "theirs.example.org", "2024-01-01T10:00:00"));

        assertEquals("mine.example.org", hosts.getItemByLocalId(id).getAddress());
        // The local address is kept and the row stays queued for upload, as a HostBulkRemote.
        assertTrue(AdapterRegistry.getInstance().getHostBulkAdapter().getUpdateModels().get(0) instanceof HostBulkRemote);
    }

    @Test
    public void aDeletionOnOneSideBeatsAnOlderCopyOnTheOther() {
        // Server id 7 is synced locally but listed as deleted on the server, so it must go.
        long deletedThere = local("a.example.org", 7, STATUS_SYNCED, "2024-01-01T10:00:00");
        // Server id 8 was deleted locally at 10:00:05, after the server copy's 10:00:00.
        local("b.example.org", 8, STATUS_DELETED, "2024-01-01T10:00:05");

        merge(fromServer(8, null, "b.example.org", "2024-01-01T10:00:00"), 7L);

        assertNull(hosts.getItemByLocalId(deletedThere));
        // The local deletion of 8 wins over the older server copy, and its server id stays queued
        // for the upload.
        assertEquals(Collections.singletonList(8L), hosts.getDeletedRemoteId());
    }
}
