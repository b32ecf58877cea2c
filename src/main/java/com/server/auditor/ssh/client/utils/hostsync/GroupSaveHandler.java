/*
 * Saves and deletes host groups, reusing HostUpdater's host deletion. saveGroup picks update or
 * create by local id, reconciles the group's SSH and Telnet config rows through the config
 * helpers, and writes the group through the API adapter. It then reports the parent group to the
 * finishable and starts a full sync. Deletion starts in showDeleteDialog: its
 * DeleteGroupsClickListener calls back into deleteGroup and reads the package-private finishable
 * and syncHelper fields.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SnippetHostsFragment2;
import com.server.auditor.ssh.client.hosts.list.HostDeleteCallback;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.GroupApiAdapter;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.List;

public class GroupSaveHandler extends HostUpdater {
    private Context context;
    /**
     * Package-private so DeleteGroupsClickListener can notify it. It may be null, which saveGroup
     * checks for.
     */
    HostDeleteCallback.Finishable finishable;
    SyncServiceHelper syncHelper;
    private GroupDBAdapter groupDbAdapter;
    private GroupApiAdapter groupApiAdapter;

    /**
     * Reached only through the public constructor, which then sets finishable and syncHelper. The
     * adapters come from the shared registry.
     */
    private GroupSaveHandler(Context context) {
        this.context = context;
        groupDbAdapter = AdapterRegistry.getInstance().getGroupDbAdapter();
        groupApiAdapter = AdapterRegistry.getInstance().getGroupApiAdapter();
    }

    /**
     * Deletes depth-first: every host in the group (also dropping it from the snippet host
     * selection), then each child group by recursion, then this group's own config rows, and
     * finally the group itself, so children always go before their parent.
     */
    void deleteGroup(GroupDBModel groupDBModel) {
        List<HostDBModel> hosts = hostsDbAdapter.getItemsListByGroupId(groupDBModel.getIdInDatabase());
        for (HostDBModel host : hosts) {
            SnippetHostsFragment2.removeSelectedHostId(host.getIdInDatabase());
            deleteHost(host.getIdInDatabase());
        }
        List<GroupDBModel> groups = groupDbAdapter.getItemsListByGroupId(groupDBModel.getIdInDatabase());
        for (GroupDBModel g : groups) {
            deleteGroup(g);
        }
        if (groupDBModel.getSshConfigId() != null) SshConfigHelper.deleteSshConfig(groupDBModel.getSshConfigId());
        if (groupDBModel.getTelnetConfigId() != null) TelnetConfigHelper.deleteTelnetConfig(groupDBModel.getTelnetConfigId());
        groupApiAdapter.deleteItem(groupDBModel);
    }

    /**
     * A row with this local id must exist, because its server id and update time are copied onto
     * the incoming model so that putItem writes over the same record. Each config follows one
     * rule: a stored id with no new properties deletes the row and clears the id; a stored id with
     * properties updates it; no stored id creates a row only when properties are present.
     */
    private Long updateGroup(GroupDBModel group) {
        long localId = group.getIdInDatabase();
        GroupDBModel oldGroupDBModel = groupDbAdapter.getItemByLocalId(localId);
        group.setIdOnServer(oldGroupDBModel.getIdOnServer());
        group.setUpdatedAtTime(oldGroupDBModel.getUpdatedAtTime());

        Long sshConfigId;
        if (oldGroupDBModel.getSshConfigId() != null) {
            if (group.getSshConfig() == null) {
                group.setSshConfigId(null);
                SshConfigHelper.deleteSshConfig(oldGroupDBModel.getSshConfigId());
            } else {
                sshConfigId = SshConfigHelper.updateSshConfig(oldGroupDBModel.getSshConfigId(), group.getSshConfig());
                group.setSshConfigId(sshConfigId);
            }
        } else {
            sshConfigId = group.getSshConfig() != null ? SshConfigHelper.createSshConfig(group.getSshConfig()) : null;
            group.setSshConfigId(sshConfigId);
        }

        if (oldGroupDBModel.getTelnetConfigId() != null) {
            if (group.getTelnetConfig() == null) {
                group.setTelnetConfigId(null);
                TelnetConfigHelper.deleteTelnetConfig(oldGroupDBModel.getTelnetConfigId());
            } else {
                // The sshConfigId variable is reused here to hold the Telnet config id.
                sshConfigId = TelnetConfigHelper.updateTelnetConfig(oldGroupDBModel.getTelnetConfigId(), group.getTelnetConfig());
                group.setTelnetConfigId(sshConfigId);
            }
        } else {
            sshConfigId = group.getTelnetConfig() != null ? TelnetConfigHelper.createTelnetConfig(group.getTelnetConfig()) : null;
            group.setTelnetConfigId(sshConfigId);
        }

        groupApiAdapter.putItem(group);
        syncHelper.startFullSync();
        return group.getIdInDatabase();
    }

    /**
     * Config ids come straight from the create helpers for whatever properties the group carries.
     * The result is the new local id returned by postItem.
     */
    private long createGroup(GroupDBModel group) {
        SshProperties sshProperties = group.getSshConfig();
        TelnetProperties telnetProperties = group.getTelnetConfig();
        Long idSshConfig = SshConfigHelper.createSshConfig(sshProperties);
        Long idTelnetConfig = TelnetConfigHelper.createTelnetConfig(telnetProperties);
        group.setSshConfigId(idSshConfig);
        group.setTelnetConfigId(idTelnetConfig);
        return groupApiAdapter.postItem(group);
    }

    public long saveGroup(GroupDBModel group) {
        long saveResult;
        // A positive local id means the group is already stored; zero or below means it is new.
        // For example, a fresh model with id 0 goes to createGroup.
        if (group.getIdInDatabase() > 0) {
            saveResult = updateGroup(group);
        } else {
            saveResult = createGroup(group);
        }

        // Copied into a local and null-checked because finishable may be unset. The parent is
        // reported before the new id is written back onto the group.
        HostDeleteCallback.Finishable finishable = this.finishable;
        if (finishable != null) {
            finishable.onFinished(group.getParentGroupId());
        }

        group.setIdInDatabase(saveResult);
        syncHelper.startFullSync();
        return saveResult;
    }

    public GroupSaveHandler(Context context,
                            HostDeleteCallback.Finishable finishable,
                            SyncServiceHelper helper) {
        this(context);
        this.finishable = finishable;
        syncHelper = helper;
    }

    /**
     * One listener serves both buttons, and it deletes only on the positive button.
     */
    public void showDeleteDialog(List<GroupDBModel> list, Long parentGroupId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialogFactory alertDialogFactory = new AlertDialogFactory(builder);
        DialogInterface.OnClickListener onClickListener = new DeleteGroupsClickListener(this, list, parentGroupId);

        AlertDialog dialog = alertDialogFactory.deleteGroupDialog()
                .setPositiveButton(R.string.ok, onClickListener)
                .setNegativeButton(R.string.cancel, onClickListener)
                .create();
        dialog.show();
    }
}
