/*
 * Both methods write tag-host links through the tag-host API adapter. saveHostTags only adds
 * links. updateHostTags reads every non-deleted link, keeps this host's links whose tag is still
 * wanted, deletes the others, then adds links for the tags still missing.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.TagHostApiAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores which tags a host has (the tag-host links), marked for the next sync.
 */
public final class HostSyncManager {

    private HostSyncManager() {
    }

    /** Links each tag to the host. */
    public static void saveHostTags(long hostId, List<TagDBModel> tags) {
        // A null list adds nothing, and null entries inside a list are skipped.
        if (tags == null) {
            return;
        }
        TagHostApiAdapter api = AdapterRegistry.getInstance().getTagHostApiAdapter();
        for (TagDBModel tag : tags) {
            if (tag != null) {
                api.postItem(new TagHostDBModel(tag.getIdInDatabase(), hostId));
            }
        }
    }

    /** Makes the host's links match the tags: links to other tags go, missing ones are added. */
    public static void updateHostTags(long hostId, List<TagDBModel> tags) {
        List<Long> wanted = new ArrayList<>();
        if (tags != null) {
            for (TagDBModel tag : tags) {
                if (tag != null) {
                    wanted.add(tag.getIdInDatabase());
                }
            }
        }
        TagHostApiAdapter api = AdapterRegistry.getInstance().getTagHostApiAdapter();
        for (TagHostDBModel link : AdapterRegistry.getInstance().getTagHostDbAdapter().getItemListWhichNotDeleted()) {
            if (link.getHostId() != hostId) {
                continue;
            }
            // Each matching link uses up one wanted id, so a second link to the same tag is
            // deleted. Example: with links to tags 1 and 2 and wanted [2, 3], link 1 is deleted,
            // link 2 is kept, and 3 is left over to post.
            if (!wanted.remove(link.getTagId())) {
                api.deleteItem(link);
            }
        }
        // Only ids that no existing link matched remain here.
        for (Long tagId : wanted) {
            api.postItem(new TagHostDBModel(tagId, hostId));
        }
    }
}
