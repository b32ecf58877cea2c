/*
 * Adapts tag-host links to the generic merge in BulkDataMergeService. Its hooks give the tag-host
 * adapter, the tag-host ids of the delete set, and an item's local id and update time. toDbModel
 * turns a downloaded link into a row by resolving its tag and host references to local ids through
 * localIdOf with the tag and host adapters.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.taghost.TagHostFullData;
import java.util.List;

/**
 * Merges downloaded tag-to-host links (a link to a tag or host unknown here is left out).
 */
public class BulkMergeTagHosts extends BulkDataMergeService<TagHostFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getTagHostDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mTagHosts;
    }

    @Override
    protected Long getLocalId(TagHostFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(TagHostFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(TagHostFullData item, SyncableModel local) {
        AdapterRegistry registry = AdapterRegistry.getInstance();
        // Both ends are resolved before any row is built or changed, so an unresolved end returns
        // null and leaves an existing local link untouched.
        Long tagId = localIdOf(registry.getTagDbAdapter(), item.getTag());
        Long hostId = localIdOf(registry.getHostsDbAdapter(), item.getHost());
        if (tagId == null || hostId == null) {
            return null;
        }
        // An existing link is reused and both ids are overwritten on it; a new one takes them from
        // the constructor, and the setters repeat the same values.
        TagHostDBModel link = local != null ? (TagHostDBModel) local : new TagHostDBModel(tagId, hostId);
        link.setTagId(tagId);
        link.setHostId(hostId);
        return link;
    }
}
