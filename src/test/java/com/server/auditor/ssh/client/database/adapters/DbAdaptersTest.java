/*
 * Exercises the DB adapters end to end. Rows are added through the adapters and read back as
 * models or application objects, and each test builds its own rows. A host points at an ssh_config
 * row, which points at identity and snippet rows, and an identity points at an SSH key. The tests
 * check that reading a host resolves that chain, that group configs fill what a host leaves empty,
 * and that deleted synced rows stay until sent. The remaining tests cover saving, listing,
 * searching and deleting for the other tables.
 */
package com.server.auditor.ssh.client.database.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Parcel;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The DB adapters over the app's ContentProvider, built on the application's ContentResolver as
 * AdapterRegistry builds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbAdaptersTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Converts the properties with the given identity and snippet ids, leaving the middle
     * toDBModel argument null. It returns the new row id, which a host or group stores as its ssh
     * config id.
     */
    private long addSshConfig(SshProperties properties, Long identityId, Long snippetId) {
        return new SshConfigDBAdapter(resolver).add(properties.toDBModel(identityId, null, snippetId));
    }

    @Test
    public void hostWithSshConfigIdentityAndKeyReadsBackComplete() {
        // Rows are added in dependency order: key, then an identity holding keyId, then a snippet,
        // then a config holding the identity and snippet ids.
        long keyId = new SshKeyDBAdapter(resolver).add(new SshKeyDBModel("work", "phrase", "PRIVATE", "PUBLIC"));
        long identityId = new IdentityDBAdapter(resolver).add(
                new IdentityDBModel("root", "secret", "root at work", keyId, true));
        long snippetId = new SnippetDBAdapter(resolver).add(new SnippetDBModel("up", "uptime", false));
        SshProperties ssh = new SshProperties(2222, "Monokai", 12, "UTF-8", null, true, null);
        long configId = addSshConfig(ssh, identityId, snippetId);
        HostsDBAdapter hosts = new HostsDBAdapter(resolver);
        // Only the first toDBModel argument, configId, links the host to its stored config; all
        // the other links are null.
        long hostId = hosts.add(new Host("example.org", "web", ssh)
                .toDBModel(configId, null, null, null, null, null));

        // Reading the host resolves config, identity, key and snippet, so user, password, private
        // key, passphrase and script all come back from separate tables.
        Host host = hosts.getApplicationModel(hostId);

        assertEquals("web", host.getAlias());
        assertEquals("example.org", host.getHost());
        assertEquals(ConnectionType.ssh, host.getType());
        assertEquals(Long.valueOf(hostId), host.getHostId());
        SshProperties read = host.getSshProperties();
        assertEquals(Integer.valueOf(2222), read.getPort());
        assertEquals("Monokai", read.getColorScheme());
        assertTrue(read.isUseMosh());
        assertEquals("root", read.getUser());
        assertEquals("secret", read.getPassword());
        assertEquals("PRIVATE", read.getSshKey().getPrivateKey());
        assertEquals("phrase", read.getSshKey().getPassphrase());
        assertEquals("uptime", read.getStartupSnippet().getScript());
        // hostId + 1 has no row because this host was the last one added, and the result is null
        // rather than an exception.
        assertNull(hosts.getApplicationModel(hostId + 1));
    }

    @Test
    public void hostInGroupInheritsWhatItsOwnConfigLeavesEmpty() {
        GroupDBAdapter groups = new GroupDBAdapter(resolver);
        // Three levels: the parent sets a color scheme and a charset, the child sets port 2200 and
        // an identity, and the host sets only its own color scheme.
        SshProperties parentSsh = new SshProperties(null, "Solarized", null, "KOI8-R", null, null, null);
        GroupDBModel parent = new GroupDBModel("all");
        parent.setSshConfigId(addSshConfig(parentSsh, null, null));
        long parentId = groups.add(parent);
        long identityId = new IdentityDBAdapter(resolver).add(
                new IdentityDBModel("admin", "pw", "", false));
        GroupDBModel child = new GroupDBModel("prod");
        child.setParentGroupId(parentId);
        child.setSshConfigId(addSshConfig(new SshProperties(2200, null, null, null, null, null, null), identityId, null));
        long childId = groups.add(child);
        HostsDBAdapter hosts = new HostsDBAdapter(resolver);
        SshProperties own = new SshProperties(null, "Monokai", null, null, null, null, null);
        long hostId = hosts.add(new Host("db.example.org", "db", own)
                .toDBModel(addSshConfig(own, null, null), null, null, childId, null, null));

        Host host = hosts.getApplicationModel(hostId);
        // merge fills only what the host left null. The host's own color scheme beats the
        // parent's, port 2200 and user admin come from the child, and KOI8-R comes from the
        // parent.
        host.getSshProperties().merge(groups.getMergedSshProperties(host.getGroup().getIdInDatabase()));

        SshProperties merged = host.getSshProperties();
        assertEquals(Integer.valueOf(2200), merged.getPort());
        assertEquals("Monokai", merged.getColorScheme());
        assertEquals("KOI8-R", merged.getCharset());
        assertEquals("admin", merged.getUser());
        // The identity reports the title of the group whose config supplied it, the child "prod",
        // not the parent.
        assertEquals("prod", merged.getIdentity().getGroupTitle());
        assertEquals(ConnectionType.ssh, groups.getConnectionType(childId));
        // The host sits in the child group, yet it is counted under the parent through the
        // nesting, giving 1.
        assertEquals(1, groups.getItemByLocalId(parentId).getCountAllNestedHosts());
    }

    @Test
    public void deletedRowKeepsItsServerIdUntilTheServerHasIt() {
        TagDBAdapter tags = new TagDBAdapter(resolver);
        TagDBModel synced = new TagDBModel("prod");
        synced.setIdOnServer(42);
        long syncedId = tags.add(synced);
        TagDBModel local = new TagDBModel("local only");
        long localId = tags.add(local);
        tags.add(new TagDBModel("kept"));

        TagDBModel edited = tags.getItemByLocalId(syncedId);
        // Status 2 is the value the reads below treat as deleted. Both rows are saved through
        // editByLocalId with their full content values.
        edited.setStatus(2);
        tags.editByLocalId(syncedId, edited.toContentValues());
        local.setStatus(2);
        tags.editByLocalId(localId, local.toContentValues());

        assertEquals(1, tags.getItemListWhichNotDeleted().size());
        assertEquals(42L, tags.getItemByRemoteId(42).getIdOnServer());
        // Asking twice gives the same list, so reading deleted server ids does not clear them.
        assertEquals(Collections.singletonList(42L), tags.getDeletedRemoteId());
        assertEquals(Collections.singletonList(42L), tags.getDeletedRemoteId());
        // Three rows were added and two remain: the deleted row with server id 42 and the kept
        // row. The local-only row, which had no server id, is gone entirely.
        assertEquals(2, tags.getItemList(null).size());
        // The call reports one changed row, and afterwards the kept row reads status 1.
        assertEquals(1, tags.markTableAsUpdateFailed());
        assertEquals(1, tags.getItemListWhichNotDeleted().get(0).getStatus());
    }

    @Test
    public void identitiesAndKeysSaveListSearchAndDelete() {
        SshKeyDBAdapter keys = new SshKeyDBAdapter(resolver);
        // This constructor also takes a key type and a creation time; the type is read back from
        // the list view below.
        long keyId = keys.add(new SshKeyDBModel("laptop", null, "PRIV", "PUB", "ed25519", "2020-01-02 03:04:05"));
        IdentityDBAdapter identities = new IdentityDBAdapter(resolver);
        identities.add(new IdentityDBModel("alice", "pw", "Alice", keyId, true));
        // An identity with an empty title and a false flag is left out of the adapter list but can
        // still be read by its id.
        long hiddenId = identities.add(new IdentityDBModel("bob", "pw", "", false));

        List<Identity> listed = identities.getItemsForBaseAdapter();
        assertEquals(1, listed.size());
        assertEquals("laptop", listed.get(0).getSshKey().getLabel());
        assertEquals("bob", identities.getApplicationModel(hiddenId).getUsername());
        assertTrue(keys.isSshKeyExists("laptop"));
        assertFalse(keys.isSshKeyExists("desktop"));
        assertEquals("ed25519", keys.getStorageKeysItemListView().get(0).getKeyType());
        Parcel parcel = Parcel.obtain();
        // Writing and reading through a Parcel keeps both the local id and the private key.
        parcel.writeParcelable(keys.getItemByLocalId(keyId), 0);
        parcel.setDataPosition(0);
        SshKeyDBModel parcelled = parcel.readParcelable(SshKeyDBModel.class.getClassLoader());
        assertEquals(keyId, parcelled.getIdInDatabase());
        assertEquals("PRIV", parcelled.getPrivateKey());

        // Deleting the key removes one row. The identity that used it stays listed, and its key
        // now reads as null.
        assertEquals(1, keys.removeItemByLocalId(keyId));
        assertTrue(keys.getStorageKeysItemListView().isEmpty());
        assertNull(identities.getItemsForBaseAdapter().get(0).getSshKey());
    }

    @Test
    public void snippetsAndRulesSaveListAndDelete() {
        SnippetDBAdapter snippets = new SnippetDBAdapter(resolver);
        long snippetId = snippets.add(new SnippetDBModel("disk", "df -h", true));
        List<SnippetItem> items = snippets.getAllSnippetItems();
        assertEquals("df -h", items.get(0).getScript());
        assertTrue(items.get(0).isCloseAfterRun());

        HostsDBAdapter hosts = new HostsDBAdapter(resolver);
        SshProperties ssh = new SshProperties(22, null, null, null, null, null, null);
        long hostId = hosts.add(new Host("gw.example.org", "gateway", ssh)
                .toDBModel(addSshConfig(ssh, null, null), null, null, null, null, null));
        PFRulesDBAdapter rules = new PFRulesDBAdapter(resolver);
        // The second rule points at hostId + 1, which has no host row.
        long ruleId = rules.add(new RuleDBModel(hostId, "Local Rule", "127.0.0.1", 8080, "intranet", 80, ""));
        rules.add(new RuleDBModel(hostId + 1, "Dynamic Rule", "", 1080, null, 0, "no host"));

        // The id filter takes ints, so the long row id is narrowed; only the matching rule becomes
        // a view.
        List<PFRuleViewItem> views = rules.getItemsForBaseAdapter(Arrays.asList((int) ruleId));
        assertEquals(1, views.size());
        assertEquals("gateway", views.get(0).getRemoteAlias());
        assertEquals("127.0.0.1:8080 \u2192 intranet:80", views.get(0).getDescription());
        assertTrue(views.get(0).isActive());

        assertEquals(1, snippets.removeItemByLocalId(snippetId));
        // The where clause is raw SQL and removes only the rule of the existing host. The rule
        // pointing at the missing host stays stored, yet the null-filter list below is still
        // empty.
        assertEquals(1, rules.remove("host_id = " + hostId));
        assertTrue(snippets.getAllSnippetItems().isEmpty());
        assertTrue(rules.getItemsForBaseAdapter(null).isEmpty());
    }

    @Test
    public void tagsAndKnownHostsSaveListSearchAndDelete() {
        TagDBAdapter tags = new TagDBAdapter(resolver);
        tags.add(new TagDBModel("prod"));
        assertEquals("prod", tags.getDBItemByLabel("prod").getTitle());
        // A label with no matching tag gives null.
        assertNull(tags.getDBItemByLabel("dev"));

        KnownHostsDBAdapter knownHosts = new KnownHostsDBAdapter(resolver);
        long id = knownHosts.add(new KnownHostsDBModel("[example.org]:2222", "ssh-ed25519 AAAA"));
        knownHosts.add(new KnownHostsDBModel("other.org", "ssh-rsa BBBB"));
        assertEquals(2, knownHosts.getKnownHostsItems().size());
        // getItemList takes a raw SQL where clause, and the LIKE pattern matches the bracketed
        // host-and-port entry.
        assertEquals("ssh-ed25519 AAAA", knownHosts.getItemList("hostnames LIKE '%example%'").get(0).getPublicKey());

        knownHosts.removeItemByLocalId(id);
        assertEquals("other.org", knownHosts.getKnownHostsItems().get(0).getHost());
        // A null filter counts every remaining row, here the single row left after the delete.
        assertEquals(1, knownHosts.getItemCount(null));
        KnownHostsDBModel other = knownHosts.getAllItems().get(0);
        // Status 2 makes the row disappear from getAllItems, just as it does for tags.
        other.setStatus(2);
        knownHosts.editByLocalId(other.getIdInDatabase(), other.toContentValues());
        assertTrue(knownHosts.getAllItems().isEmpty());
    }

    @Test
    public void chainOfAnSshConfigReadsItsStoredHostsInOrder() {
        HostsDBAdapter hosts = new HostsDBAdapter(resolver);
        long first = hosts.add(new Host("jump1.example.org").toDBModel(null, null, null, null, null, null));
        long second = hosts.add(new Host("jump2.example.org").toDBModel(null, null, null, null, null, null));
        ChainHostsDBAdapter chains = new ChainHostsDBAdapter(resolver);
        // The chain is stored as space-separated host ids with a trailing space: second, second +
        // 100 (which has no row), then first. It reads back in stored order with the missing id
        // skipped, giving 2 hosts.
        chains.add(new ChainHostsDBModel(7, second + " " + (second + 100) + " " + first + " "));

        List<Host> chain = chains.getChainHostAppModelByConfigId(7L).getHostList();

        assertEquals(2, chain.size());
        assertEquals("jump2.example.org", chain.get(0).getHost());
        assertEquals("jump1.example.org", chain.get(1).getHost());
        // A config id with no chain row gives an empty host list, not null.
        assertTrue(chains.getChainHostAppModelByConfigId(8L).getHostList().isEmpty());
    }

    @Test
    public void shortcutGroupsListInTheirOrder() {
        ShortcutsTrainDBAdapter shortcuts = new ShortcutsTrainDBAdapter(resolver);
        // The order values are 200, -100 and 100, and the list comes back sorted ascending: e
        // (-100), i (100), a (200).
        shortcuts.add(new ShortcutsTrainDBModel(new String[]{"a", "b", "c", "d"}, 200.0));
        shortcuts.add(new ShortcutsTrainDBModel(new String[]{"e", "f", "g", "h"}, -100.0));
        shortcuts.add(new ShortcutsTrainDBModel(new String[]{"i", "j", "k", "l"}, 100.0));

        List<ShortcutsTrainDBModel> groups = shortcuts.getItemList(null);

        assertEquals("e", groups.get(0).getShortcuts()[0]);
        assertEquals("a", groups.get(2).getShortcuts()[0]);
        // A delta of 0.0 requires the minimum to equal -100.0 exactly.
        assertEquals(-100.0, shortcuts.getMinOrder(), 0.0);
    }
}
