/*
 * Opens the local-shell editor on a given connection and, on save, always stores the result as a
 * brand-new local host. It does this without form validation and without setting an OS icon type.
 * The connection is read back from the "connection_bundle" argument in onCreate and loaded into
 * the shared edit model before the views are populated.
 */
package com.server.auditor.ssh.client.local.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.local.ui.config.LocalConfigBaseFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.hostsync.HostSyncManager;

public class ChangeAndConnectFragment extends LocalConfigBaseFragment {
    public static Fragment newInstance(Connection connection) {
        ChangeAndConnectFragment changeAndConnectFragment = new ChangeAndConnectFragment();
        LocalConfigBaseFragment.attachConnection(changeAndConnectFragment, connection);
        return changeAndConnectFragment;
    }

    @Override
    public boolean canGoBack() {
        // Delegates to the base class, which returns false, so this screen also never handles back
        // itself.
        return super.canGoBack();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void saveHost() {
        // Writes the path field, or the default for the chosen shell, into the local properties
        // before they are copied into the Host.
        applyLocalPath();

        // The local hint string fills the hostname slot, and also the alias slot when the alias
        // field is empty.
        final Host localHost = new Host(getString(R.string.local_alias_hint),
                TextUtils.isEmpty(getAlias()) ? getString(R.string.local_alias_hint) : getAlias(),
                null,
                null,
                hostEditModel.localProperties,
                getParentGroup(),
                hostEditModel.backspaceType);

        // This screen never calls updateHost; even when the connection came from a stored host, a
        // second host is added.
        final long hostId = AdapterRegistry.getInstance()
                .getSyncServiceUtils(AdapterRegistry.getInstance().getSyncServiceHelper())
                .addHost(localHost);
        HostSyncManager.saveHostTags(hostId, tagsEditor.getTagsList());
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, which may have set a parent group from "group_id";
        // setConnection then replaces it with the connection's own group.
        Bundle args = getArguments();
        Connection localConnection = args.getParcelable("connection_bundle");
        setConnection(localConnection);
    }

    @Override
    public int getCount() {
        return R.string.change_and_connect_fragment;
    }
}
