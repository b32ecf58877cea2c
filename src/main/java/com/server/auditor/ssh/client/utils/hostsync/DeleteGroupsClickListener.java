/*
 * Handles both buttons of the group-delete dialog. The positive button deletes each listed group
 * through the owning GroupSaveHandler, starts a full sync and reports the parent group id to its
 * finishable. Either button then closes the dialog.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

class DeleteGroupsClickListener implements DialogInterface.OnClickListener {
    final Long parentGroupId;
    final List groups;
    final GroupSaveHandler handler;

    DeleteGroupsClickListener(GroupSaveHandler handler, List groups, Long parentGroupId) {
        this.handler = handler;
        this.groups = groups;
        this.parentGroupId = parentGroupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The list is raw, so every element must be a GroupDBModel for this cast to succeed.
            for (Object o : groups) {
                GroupDBModel groupDBModel = (GroupDBModel) o;
                handler.deleteGroup(groupDBModel);
            }
            handler.syncHelper.startFullSync();
            handler.finishable.onFinished(parentGroupId);
        }
        dialog.cancel();
        dialog.dismiss();
    }
}
