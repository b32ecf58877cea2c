/*
 * Assembles the outgoing sync payload. getBulkModel reads the pending updates from each bulk
 * adapter and the deleted remote ids from each database adapter in the AdapterRegistry. When
 * identities are not being synced, it strips identity-related data, then runs each update list
 * through the nested-field processor. Everything is wrapped, with the caller's error flag and
 * action, in a BulkModel; no state is kept between calls, so each call reads the registry afresh.
 */
package com.server.auditor.ssh.client.synchronization;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.crypto.EncryptedFieldsProcessor;
import com.server.auditor.ssh.client.crypto.StringCipher;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleBulk;
import com.server.auditor.ssh.client.synchronization.api.models.portknocking.PortKnockingBulk;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk;
import com.server.auditor.ssh.client.synchronization.api.models.tag.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostBulk;
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk;

import java.util.ArrayList;
import java.util.List;

public class BulkModelCreator {

    /**
     * Applies EncryptedFieldsProcessor.decryptNestedFields to every element, using the element's
     * runtime class to find its fields, with a new processor and StringCipher per element. A null
     * list is skipped, but a null element would fail on getClass().
     */
    private void encryptBulkModel(List<?> models) {
        if (models == null) {
            return;
        }

        for (Object model : models) {
            new EncryptedFieldsProcessor(new StringCipher())
                .decryptNestedFields(model, model.getClass());
        }
    }

    /**
     * shouldHandleErrors and action are passed into the BulkModel untouched; a null list from any
     * adapter flows through to the BulkModel as it is.
     */
    public BulkModel getBulkModel(boolean shouldHandleErrors, AdapterRegistry adapterRegistry,
                                  String action) {

        // Update lists: one per synced entity kind, fifteen in all, each fetched from its bulk
        // adapter.
        List keysToSync = adapterRegistry.getSshKeyBulkAdapter().getUpdateModels();
        List identitiesToSync =
                adapterRegistry.getIdentityBulkAdapter().getUpdateModels();
        List<HostBulk> hostsToSync = adapterRegistry.getHostBulkAdapter().getUpdateModels();
        List<SshConfigBulk> sshConfigsToSync =
                adapterRegistry.getSshConfigBulkAdapter().getUpdateModels();
        List<TelnetConfigBulk> telnetConfigsToSync =
                adapterRegistry.getTelnetConfigBulkAdapter().getUpdateModels();
        List<ProxyBulk> proxiesToSync =
                adapterRegistry.getProxyBulkAdapter().getUpdateModels();
        List<SnippetBulk> snippetsToSync =
                adapterRegistry.getSnippetBulkAdapter().getUpdateModels();
        List<PortKnockingBulk> portKnockingsToSync =
                adapterRegistry.getPortKnockingBulkAdapter().getUpdateModels();
        List<Tag> tagsToSync = adapterRegistry.getTagBulkAdapter().getUpdateModels();
        List<TagHostBulk> taghostsToSync = adapterRegistry.getTagHostBulkAdapter()
                .getUpdateModels();
        List<SnippetHostBulk> snippetHostsToSync = adapterRegistry.getSnippetHostBulkAdapter()
                .getUpdateModels();
        List<ChainHostBulk> chainHostsToSync = adapterRegistry.getChainHostBulkAdapter().getUpdateModels();
        List<KnownHostBulk> knownHostsToSync = adapterRegistry.getKnownHostBulkAdapter().getUpdateModels();
        List<RuleBulk> rulesToSync = adapterRegistry.getRuleBulkAdapter().getUpdateModels();
        List<GroupBulk> groupsToSync = adapterRegistry.getGroupBulkAdapter().getUpdateModels();

        // Arguments are positional: their order (keys, tag hosts, identities, hosts, SSH configs
        // and so on) has to match DeleteSet's constructor, so a new kind must be added at the
        // matching position.
        DeleteSet deleteSet = new DeleteSet(
                adapterRegistry.getSshKeyDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getTagHostDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getIdentityDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getHostsDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getSshConfigDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getTelnetConfigDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getProxyDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getSnippetDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getPortKnockingDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getPfRulesDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getGroupDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getTagDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getKnownHostsDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getSnippetHostDbAdapter().getDeletedRemoteId(),
                adapterRegistry.getChainHostsDbAdapter().getDeletedRemoteId());

        // When identities are not synced, nothing about keys or identities is sent. Both update
        // lists become empty rather than null, and SSH configs, telnet configs and proxies drop
        // their identity reference, so no model points at an identity missing from the payload.
        if (!SyncServiceHelper.isIdentitySynced()) {
            keysToSync = new ArrayList<>();
            identitiesToSync = new ArrayList<>();

            // Null checks are needed because the adapters' lists are used as returned; an empty
            // list simply skips the loop.
            if (sshConfigsToSync != null) {
                for (SshConfigBulk model : sshConfigsToSync) {
                    model.setIdentityId(null);
                }
            }
            if (telnetConfigsToSync != null) {
                for (TelnetConfigBulk model : telnetConfigsToSync) {
                    model.setIdentityId(null);
                }
            }
            if (proxiesToSync != null) {
                for (ProxyBulk model : proxiesToSync) {
                    model.setIdentityId(null);
                }
            }
            // The DeleteSet above, with the SSH key and identity slots left empty: the adapters
            // hand each deleted id out only once, so they are not asked a second time.
            deleteSet.mSshKeys = new ArrayList<>();
            deleteSet.mIdentities = new ArrayList<>();
        }

        // Runs after the identity stripping above, so the processed models already carry the
        // nulled identity ids; the models are changed in place and the same list references go
        // into the BulkModel.
        encryptBulkModel(snippetsToSync);
        encryptBulkModel(portKnockingsToSync);
        encryptBulkModel(keysToSync);
        encryptBulkModel(identitiesToSync);
        encryptBulkModel(sshConfigsToSync);
        encryptBulkModel(telnetConfigsToSync);
        encryptBulkModel(proxiesToSync);
        encryptBulkModel(hostsToSync);
        encryptBulkModel(rulesToSync);
        encryptBulkModel(taghostsToSync);
        encryptBulkModel(snippetHostsToSync);
        encryptBulkModel(knownHostsToSync);
        encryptBulkModel(tagsToSync);
        encryptBulkModel(groupsToSync);
        encryptBulkModel(chainHostsToSync);

        // The BulkModel constructor is positional too; the order of the update lists here differs
        // from the fetch order above and must follow that constructor.
        return new BulkModel(shouldHandleErrors,
                hostsToSync,
                sshConfigsToSync,
                telnetConfigsToSync,
                proxiesToSync,
                snippetsToSync,
                portKnockingsToSync,
                keysToSync,
                groupsToSync,
                tagsToSync,
                taghostsToSync,
                snippetHostsToSync,
                chainHostsToSync,
                knownHostsToSync,
                rulesToSync,
                identitiesToSync,
                deleteSet,
                action);
    }
}
