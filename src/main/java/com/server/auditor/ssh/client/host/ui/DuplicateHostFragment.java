/*
 * Opens the host editor on an existing connection but saves its contents as a new host instead of
 * updating the old one. Saving validates the form, detaches the nested identity and proxy records
 * from their stored ids, and adds a new host built from the SSH and Telnet presenters. It then
 * stores the tags under the new id and closes the screen. Last, it points the edit model's
 * chaining host at the new host's SSH config and syncs it.
 */
package com.server.auditor.ssh.client.host.ui;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.hosteditor.BaseHostEditorFragment;
import com.server.auditor.ssh.client.hosteditor.HostBaseFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.utils.hostsync.HostSyncManager;
import com.server.auditor.ssh.client.utils.hostsync.HostSyncUtils;

public class DuplicateHostFragment extends HostBaseFragment {
    /**
     * Reuses the edit arguments; the copy differs only in how saveHost() writes it.
     */
    public static Fragment newInstance(Connection model) {
        DuplicateHostFragment fragment = new DuplicateHostFragment();
        BaseHostEditorFragment.withConnectionArgs(fragment, model);
        return fragment;
    }

    @Override
    protected void onIdChanged(long id) {
    }

    @Override
    public void saveHost() {
        // Invalid input leaves the screen open and writes nothing.
        if (!isInputValid()) {
            return;
        }
        SshProperties ssh = sshPresenter.getSshProperties();
        // Set Ids to null for Duplicate host
        if (ssh != null && ssh.getIdentity() != null) {
            ssh.getIdentity().setId(null);
        }
        // The proxy and its own identity are optional, so each level is null-checked before its id
        // is cleared; a proxy without an identity only has its own id cleared.
        if (ssh != null && ssh.getProxy() != null) {
            ssh.getProxy().setId(null);
            if (ssh.getProxy().getIdentity() != null) {
                ssh.getProxy().getIdentity().setId(null);
            }
        }

        TelnetProperties telnet = this.telnetPresenter.getTelnetProperties();
        // The fifth argument is null because this host carries SSH and Telnet properties and no
        // local properties.
        final Host host = new Host(getHostname(), getAlias(),
                ssh,
                telnet,
                null,
                getParentGroup(),
                isBackspaceEnabled());

        // addHost returns the local id of the stored copy, which keys the tag rows and the SSH
        // config lookup below.
        final long hostId = AdapterRegistry.getInstance()
                .getSyncServiceUtils(AdapterRegistry.getInstance().getSyncServiceHelper())
                .addHost(host);
        HostSyncManager.saveHostTags(hostId, tagsEditor.getTagsList());

        getFragmentManager().popBackStack();

        // Point the chaining host at the SSH config of the new host
        if (ssh != null) {
            // The SSH config id exists only once addHost has stored the host, so it is read back
            // from the hosts table by the new id, never taken from the copied model.
            Long chainingHostIdentity = AdapterRegistry.getInstance().getHostsDbAdapter().getItemByLocalId(hostId)
                    .getSshConfigId();
            hostEditModel.chainingHost.setSshConfigId(chainingHostIdentity);
            HostSyncUtils.syncChainingHost(hostEditModel.chainingHost);
        }
    }

    @Override
    public int getCount() {
        return R.string.duplicate;
    }
}
