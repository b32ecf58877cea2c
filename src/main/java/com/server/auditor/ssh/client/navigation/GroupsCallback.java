/*
 * Routes group-picker results back to the navigation activity: a single picked group opens in the
 * group editor, and a picked list goes to the delete dialog together with the accompanying id.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.hosts.list.GroupPickerCallback;

import java.util.List;

class GroupsCallback extends GroupPickerCallback {
    final SshNavigationDrawerActivity activity;

    GroupsCallback(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGroupPicked(GroupDBModel groupDBModel) {
        // A null pick is ignored instead of opening the editor.
        if (groupDBModel == null) return;
        activity.fragmentNavigator.openGroupEditor(groupDBModel);
    }

    @Override
    public void onGroupsPicked(List<GroupDBModel> list, Long l) {
        activity.connectionsNotifier.showDeleteDialog(list, l);
    }
}
