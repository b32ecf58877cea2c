/*
 * Adapts tags to the generic merge in BulkDataMergeService: the hooks give the tag adapter, the
 * tag ids of the delete set and an item's local id and update time, and toDbModel writes the
 * item's label as the tag's title.
 */
package com.server.auditor.ssh.client.synchronization.merge;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeleteSet;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData;
import java.util.List;

/**
 * Merges downloaded tags.
 */
public class BulkMergeTags extends BulkDataMergeService<TagFullData> {

    @Override
    protected DbAdapterAbstract getDbAdapter() {
        return AdapterRegistry.getInstance().getTagDbAdapter();
    }

    @Override
    protected List<Long> getDeletedIds(DeleteSet deleteSet) {
        return deleteSet.mTags;
    }

    @Override
    protected Long getLocalId(TagFullData item) {
        return item.getLocalId();
    }

    @Override
    protected String getUpdatedAt(TagFullData item) {
        return item.getUpdatedAt();
    }

    @Override
    protected SyncableModel toDbModel(TagFullData item, SyncableModel local) {
        // An existing tag is renamed in place; a new one gets the label from its constructor,
        // which the setter then writes again.
        TagDBModel tag = local != null ? (TagDBModel) local : new TagDBModel(item.getLabel());
        tag.setTitle(item.getLabel());
        return tag;
    }
}
