/*
 * Moves the hosts selected in the owner's host list into the group picked in GroupEditorFragment,
 * or out of any group when none is picked. Each selected position is resolved to its host, whose
 * database model is reloaded, given the new group id and put through the hosts API adapter. After
 * the loop one full sync is started, the choice is logged, and the owner's selection and refresh
 * indicator are reset.
 */
package com.server.auditor.ssh.client.hosts.list;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;

import java.util.List;

class GroupPickListener implements GroupEditorFragment.OnGroupSelectedListener {

    final HostListFragment owner;
    final List selectedItems;
    final GroupEditorFragment dialog;

    GroupPickListener(HostListFragment owner, List selectedItems, GroupEditorFragment dialog) {
        this.owner = owner;
        this.selectedItems = selectedItems;
        this.dialog = dialog;
    }

    @Override
    public void onGroupSelected(GroupDBModel group) {

        ApiAdapterAbstract hostsApiAdapter = AdapterRegistry.getInstance().getHostsApiAdapter();

        for (Object o : selectedItems) {
            // Each selected entry must be an Integer position into owner.listItems, or the cast
            // throws ClassCastException. The row at that position must be a host row, because its
            // host is dereferenced.
            int k = (Integer) o;
            Host host = owner.listItems.get(k).host;
            HostDBModel model = AdapterRegistry.getInstance().getHostsDbAdapter().getItemByLocalId(host.getId());

            // A null group means no group was chosen, so the host's group id is cleared rather
            // than set.
            if (group != null) {
                model.setGroupId(group.getIdInDatabase());
            } else {
                model.setGroupId(null);
            }

            hostsApiAdapter.putItem(model);

        }
        // The sync starts once, after every selected host has been put, not once per host.
        AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        owner.getAnalytics().logEvent(dialog.getClass().getName(), 1);
        owner.hostsAdapter.clearSelection();
        owner.refreshHelper.setRefreshing(false);
    }
}
