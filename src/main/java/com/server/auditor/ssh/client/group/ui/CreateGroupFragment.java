/*
 * Builds the editor screen for a new group by reusing the shared group editor and supplying its
 * title resource; the parent group id, when given, travels as the "group_id" argument.
 */
package com.server.auditor.ssh.client.group.ui;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosteditor.GroupEditorFragment;

public class CreateGroupFragment extends GroupEditorFragment {
    public static CreateGroupFragment newInstance(Long parentGroupId) {
        CreateGroupFragment createGroupFragment = new CreateGroupFragment();

        // With no parent id, no arguments Bundle is set at all, so getArguments() in the editor
        // returns null rather than an empty Bundle.
        if (parentGroupId != null) {
            Bundle arg = new Bundle();
            arg.putLong("group_id", parentGroupId);
            createGroupFragment.setArguments(arg);
        }

        return createGroupFragment;
    }

    @Override
    public int getCount() {
        return R.string.create_new_group;
    }
}
