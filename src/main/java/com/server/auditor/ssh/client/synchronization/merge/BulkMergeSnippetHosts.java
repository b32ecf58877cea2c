/*
 * Adapts snippet-host links to the generic merge in BulkDataMergeService. Its hooks give the
 * snippet-host adapter, the snippet-host ids of the server's delete set, and an item's local id
 * and update time. toDbModel turns a downloaded link into a row by resolving its snippet and host
 * references to local ids through localIdOf with the snippet and host adapters.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.snippethost.SnippetHostFullData;
import java.util.List;

/**
 * Merges downloaded snippet-to-host links (a link to a snippet or host unknown here is left out).
 */
public class BulkMergeSnippetHosts extends BulkDataMergeService<SnippetHostFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getSnippetHostDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mSnippetHosts;
    }

    @Override
    protected Long getLocalId(SnippetHostFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(SnippetHostFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(SnippetHostFullData item, SyncableModel local) {
        AdapterRegistry registry = AdapterRegistry.getInstance();
        // Both ends are looked up before any row is touched, so a link with either end unresolved
        // returns null and an existing local row is left as it was.
        Long snippetId = localIdOf(registry.getSnippetDbAdapter(), item.getSnippet());
        Long hostId = localIdOf(registry.getHostsDbAdapter(), item.getHost());
        if (snippetId == null || hostId == null) {
            return null;
        }
        // An existing row is reused and both ids are rewritten on it; a new row gets them from its
        // constructor, and the setters then write the same values again.
        SnippetHostDBModel link = local != null ? (SnippetHostDBModel) local
                : new SnippetHostDBModel(snippetId, hostId);
        link.setSnippetId(snippetId);
        link.setHostId(hostId);
        return link;
    }
}
