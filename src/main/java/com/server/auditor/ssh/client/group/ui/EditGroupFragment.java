/*
 * Opens the shared group editor on an existing group, passing that group's id under
 * "edit_group_model_id" and supplying the edit title.
 */
package com.server.auditor.ssh.client.group.ui;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosteditor.GroupEditorFragment;

public class EditGroupFragment extends GroupEditorFragment {

    public static EditGroupFragment newInstance(Long group_model_id) {
        EditGroupFragment editGroupFragment = new EditGroupFragment();
        Bundle args = new Bundle();
        // putLong takes a primitive, so the Long is unboxed here and a null id throws
        // NullPointerException; callers must pass a real id.
        args.putLong("edit_group_model_id", group_model_id);
        editGroupFragment.setArguments(args);
        return editGroupFragment;
    }

    @Override
    public int getCount() {
        return R.string.edit_group_fragment;
    }
}
