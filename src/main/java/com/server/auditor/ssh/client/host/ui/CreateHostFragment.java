/*
 * Opens the shared host editor for a new host, optionally under a parent group, and supplies the
 * "new host" title; id changes need no handling here.
 */
package com.server.auditor.ssh.client.host.ui;

import android.os.Bundle;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosteditor.HostBaseFragment;

public class CreateHostFragment extends HostBaseFragment {
    public static CreateHostFragment newInstance(Long parentGroupId) {
        CreateHostFragment createHostFragment = new CreateHostFragment();
        // When the parent id is null, the fragment gets no arguments, and the editor starts
        // without a preselected group.
        if (parentGroupId != null) {
            Bundle args = new Bundle();
            args.putLong("group_id", parentGroupId);
            createHostFragment.setArguments(args);
        }

        return createHostFragment;
    }

    @Override
    protected void onIdChanged(long id) {
    }

    @Override
    public int getCount() {
        return R.string.new_host_menu_item;
    }
}
