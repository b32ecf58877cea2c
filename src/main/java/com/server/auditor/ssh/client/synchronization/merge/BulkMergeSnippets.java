/*
 * Adapts snippets to the generic merge in BulkDataMergeService: the hooks give the snippet
 * adapter, the snippet ids of the delete set and an item's local id and update time, and toDbModel
 * copies label, expression and auto-close onto a row.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData;
import java.util.List;

/**
 * Merges downloaded snippets.
 */
public class BulkMergeSnippets extends BulkDataMergeService<SnippetFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getSnippetDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mSnippets;
    }

    @Override
    protected Long getLocalId(SnippetFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(SnippetFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(SnippetFullData item, SyncableModel local) {
        // getAutoClose returns a Boolean that may be null; a null counts as false rather than
        // failing when unboxed, so null gives false and TRUE gives true.
        boolean autoClose = item.getAutoClose() != null && item.getAutoClose();
        // The item's label becomes the row's title; an existing row is updated in place, so any
        // column not set below keeps its local value.
        SnippetDBModel snippet = local != null ? (SnippetDBModel) local
                : new SnippetDBModel(item.getLabel(), item.getExpression(), autoClose);
        snippet.setTitle(item.getLabel());
        snippet.setExpression(item.getExpression());
        snippet.setCloseAfterRunDefault(autoClose);
        return snippet;
    }
}
