/*
 * Opens the shared host editor on an existing connection, whose fields travel as fragment
 * arguments, and supplies the edit title.
 */
package com.server.auditor.ssh.client.host.ui;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosteditor.BaseHostEditorFragment;
import com.server.auditor.ssh.client.hosteditor.HostBaseFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

public class EditHostFragment extends HostBaseFragment {
    public static Fragment newInstance(Connection model) {
        EditHostFragment fragment = new EditHostFragment();
        // The helper fills the fragment's arguments from the connection, so no Bundle is built
        // here.
        BaseHostEditorFragment.withConnectionArgs(fragment, model);
        return fragment;
    }

    @Override
    protected void onIdChanged(long id) {
    }

    @Override
    public int getCount() {
        return R.string.edit_host_menu_item;
    }
}
