/*
 * Puts group picking behind the DeleteCallback interface. Ids are resolved to GroupDBModel objects
 * through the group adapter and handed to the abstract onGroupPicked or onGroupsPicked. None of
 * the groups is deleted.
 */
package com.server.auditor.ssh.client.hosts.list;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.contracts.DeleteCallback;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupPickerCallback implements DeleteCallback {

    @Override
    public void delete(long id) {
        GroupDBModel model = AdapterRegistry.getInstance().getGroupDbAdapter().getItemByLocalId(id);
        onGroupPicked(model);
    }

    @Override
    public void delete(long[] idsToDelete) {
        List<GroupDBModel> groups = new ArrayList<>();
        Long parentId = null;

        for (long id : idsToDelete) {
            // Ids of zero or below are skipped.
            if (id > 0) {
                GroupDBModel group = AdapterRegistry.getInstance().getGroupDbAdapter().getItemByLocalId(id);
                groups.add(group);

                // Only the first valid group's parent id is reported, even when the selected
                // groups have different parents.
                if (parentId == null) {
                  parentId = group.getParentGroupId();
                }
            }
        }

        // If no valid id was given, onGroupsPicked is not called at all.
        if (groups.size() > 0) {
            onGroupsPicked(groups, parentId);
        }
    }

    public abstract void onGroupPicked(GroupDBModel model);

    public abstract void onGroupsPicked(List<GroupDBModel> models, Long parentId);
}
