/*
 * Ends a duplicate save the same way saveHost ends one without a duplicate: it saves through the
 * handler, pops the back stack and posts a GroupWrapper for the group. The click's dialog and
 * which button arguments are not read.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.group.ui.GroupWrapper;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.hostsync.GroupSaveHandler;

/**
 * Dialog callback that saves the group only after the user confirms the duplicate warning, then
 * closes the editor.
 */
class GroupSaveClickListener implements DialogInterface.OnClickListener {

    final GroupEditorFragment fragment;
    final GroupSaveHandler callback;
    final GroupDBModel group;

    GroupSaveClickListener(GroupEditorFragment fragment, GroupSaveHandler callback, GroupDBModel group) {
        this.fragment = fragment;
        this.callback = callback;
        this.group = group;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The group was fully built, and any children reparented, before the dialog opened, so
        // only the save itself is left to do here.
        callback.saveGroup(group);
        fragment.getActivity().getSupportFragmentManager().popBackStack();
        EventBusProvider.getBus().post(new GroupWrapper(group));
    }
}
