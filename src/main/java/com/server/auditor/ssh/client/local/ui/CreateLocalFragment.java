/*
 * Opens the local-shell editor for a new local host, optionally filed under a parent group, and
 * supplies the title; all behavior comes from the base fragment.
 */
package com.server.auditor.ssh.client.local.ui;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.local.ui.config.LocalConfigBaseFragment;

public class CreateLocalFragment extends LocalConfigBaseFragment {
    public static CreateLocalFragment newInstance(Long parentGroupId) {
        CreateLocalFragment createLocalFragment = new CreateLocalFragment();

        // Without a parent id, no arguments are set and the base onCreate skips the group lookup.
        if (parentGroupId != null) {
            Bundle args = new Bundle();
            args.putLong("group_id", parentGroupId);
            createLocalFragment.setArguments(args);
        }

        return createLocalFragment;
    }

    @Override
    public int getCount() {
        return R.string.create_new_local;
    }
}
