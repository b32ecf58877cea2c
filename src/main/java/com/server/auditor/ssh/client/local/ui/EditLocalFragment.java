/*
 * Opens the local-shell editor on an existing connection and saves changes back to the same host.
 * It reuses the create screen with its arguments replaced by the connection.
 */
package com.server.auditor.ssh.client.local.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.local.ui.config.LocalConfigBaseFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

public class EditLocalFragment extends CreateLocalFragment {

    public static Fragment newInstance(Connection connection) {
        EditLocalFragment editLocalFragment = new EditLocalFragment();
        LocalConfigBaseFragment.attachConnection(editLocalFragment, connection);
        return editLocalFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate still reads "group_id", which this Bundle lacks, so Bundle.getLong
        // yields 0 there.
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        Connection localConnection = args.getParcelable("connection_bundle");
        // For a Host this sets editedGroupId, so the inherited saveHost updates the stored host
        // instead of adding one, and it also overwrites the parent group from the database.
        setConnection(localConnection);
    }


    @Override
    public int getCount() {
        return R.string.edit_local;
    }
}
