/*
 * Shared editor for creating or changing a host record. onCreate reads an optional Connection from
 * the arguments and copies its fields into hostEditModel. onViewCreated pushes that model into the
 * views, and onPause copies alias and hostname back so a recreated view shows what was typed. The
 * hostname editor can parse a URI and set up the SSH or Telnet section from it. saveHost
 * validates, adds or updates the host, stores tags and chain settings, reports the id and pops the
 * back stack.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.exceptions.EncryptionException;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;
import com.server.auditor.ssh.client.ui.KeyboardUtils;
import com.server.auditor.ssh.client.utils.hostsync.HostSyncManager;
import com.server.auditor.ssh.client.utils.hostsync.HostSyncUtils;
import com.server.auditor.ssh.client.widget.UnsyncedBottomSheet;
import com.server.auditor.ssh.client.widget.editors.HostnameEditorLayout;
import com.server.auditor.ssh.client.widget.editors.TagsEditorLayout;

public abstract class HostBaseFragment extends BaseHostEditorFragment {

    /**
     * The host being edited: the argument itself when it is a Host, a new Host built from the
     * connection's fields otherwise, and null without arguments. It is handed to sshPresenter in
     * onViewCreated.
     */
    private Host host;
    /**
     * True until the first onViewCreated, so only the first view creation focuses the alias and
     * opens the keyboard.
     */
    private boolean focusPending = true;
    private HostnameEditorLayout hostnameEditorLayout;

    /**
     * Two lookups by local id: first the host row, then its group. Returns null when the
     * connection has no host id, the row is missing or the host has no group.
     */
    private GroupDBModel findHostGroup(Connection connection) {
        if (connection.getHostId() != null) {
            HostDBModel hostModel = (HostDBModel) AdapterRegistry.getInstance().getHostsDbAdapter()
                    .getItemByLocalId(connection.getHostId());
            if (hostModel != null && hostModel.getGroupId() != null) {
                return (GroupDBModel) AdapterRegistry.getInstance().getGroupDbAdapter()
                        .getItemByLocalId(hostModel.getGroupId());
            }
        }
        return null;
    }

    private void fillFromConnectionModel(Connection connectionModel) {
        // editedGroupId is taken only from a Host; for other connection types it keeps its
        // previous value, which saveHost compares against -1 to choose between add and update.
        if (connectionModel instanceof Host) {
            hostEditModel.editedGroupId = connectionModel.getId();
        }
        hostEditModel.alias = connectionModel.getAlias();
        hostEditModel.hostname = connectionModel.getHost();
        hostEditModel.tags = TagsEditorLayout.getTagsForConnection(connectionModel);
        hostEditModel.parentGroup = findHostGroup(connectionModel);
        hostEditModel.sshProperties = connectionModel.getSshProperties();
        hostEditModel.telnetProperties = connectionModel.getTelnetProperties();
        hostEditModel.backspaceType = connectionModel.getBackspaceType();
        // The chained host settings are looked up by the database id of the connection's SSH
        // config.
        hostEditModel.chainingHost = AdapterRegistry.getInstance().getChainHostsDbAdapter()
                .getChainHostAppModelByConfigId(connectionModel
                        .getSafeSshProperties()
                        .getDbId());
    }

    @Override
    protected void setupSpecificViews(View fragmentView) {
        hostnameEditorLayout = (HostnameEditorLayout) fragmentView.findViewById(
                R.id.hostname_editor_layout);
        hostnameEditorLayout.setFragmentManager(getFragmentManager());
        // After a URI is parsed, hostname and alias are replaced in every case; the SSH or Telnet
        // section is set up only for those two types, and any other type changes nothing more.
        hostnameEditorLayout.setOnUriParsed(connection -> {
                    setHostname(connection.getHost());
                    setAlias(connection.getAlias());
                    switch (connection.getType()) {
                        case ssh:
                            // Only the port is copied from the parsed connection, and other
                            // existing SSH settings are kept. A new SshProperties is made when
                            // none exist.
                            if (hostEditModel.sshProperties == null) {
                                hostEditModel.sshProperties = new SshProperties();
                            }
                            hostEditModel.sshProperties.setPort(connection.getSafeSshProperties().getPort());
                            sshPresenter.setProperties(hostEditModel.sshProperties);
                            sshPresenter.applyConfig();
                            sshPresenter.setEnabled(true);
                            expandSsh();
                            break;
                        case telnet:
                            if (hostEditModel.telnetProperties == null) {
                                hostEditModel.telnetProperties = new TelnetProperties();
                            }
                            hostEditModel.telnetProperties.setPort(connection.getSafeTelnetProperties().getPort());
                            telnetPresenter.setProperties(hostEditModel.telnetProperties);
                            telnetPresenter.applyConfig();
                            telnetPresenter.setEnabled(true);
                            expandTelnet();
                            break;
                    }
                }
        );
        // Jump-host state from the hostname editor is forwarded unchanged to sshPresenter.
        hostnameEditorLayout.setOnChainStateChangedListener((jumpHostsEnabled, fixedLength) -> {
            sshPresenter.setChainingHostsEnabled(jumpHostsEnabled);
            sshPresenter.setHost(fixedLength);
        });
    }

    @Override
    public void setupListeners() {
        // hostnameEditorLayout is assigned in setupSpecificViews; without it no watcher is added.
        if (hostnameEditorLayout != null) {
            hostnameEditorLayout.addHostnameWatcher(new MenuRefreshWatcher(this));
        }
    }

    /**
     * Copies the stored host's sshConfigId into the chained host settings and syncs them. Nothing
     * happens when the host row is missing, and hostEditModel.chainingHost must not be null here.
     */
    private void saveSshProperties(long hostId) {
        DbAdapterAbstract hostsDbAdapter = AdapterRegistry.getInstance().getHostsDbAdapter();
        if (hostsDbAdapter.getItemByLocalId(hostId) != null) {
            Long sshConfigId = ((HostDBModel) (hostsDbAdapter.getItemByLocalId(hostId))).getSshConfigId();
            hostEditModel.chainingHost.setSshConfigId(sshConfigId);
            HostSyncUtils.syncChainingHost(hostEditModel.chainingHost);
        }
    }

    @Override
    protected void saveHost() {
        // Invalid input leaves the screen open with nothing saved.
        if (!isInputValid()) {
            return;
        }
        SshProperties sshProperties = sshPresenter.getSshProperties();
        TelnetProperties telnetProperties = telnetPresenter.getTelnetProperties();
        Host host = new Host(
                getHostname(),
                getAlias(),
                sshProperties,
                telnetProperties,
                null,
                getParentGroup(),
                isBackspaceEnabled());

        // Both branches end with hostId holding the local id used for tags, chain settings and
        // onIdChanged.
        long hostId;
        // -1 marks a host that is not stored yet
        if (hostEditModel.editedGroupId == -1) {
            hostId = AdapterRegistry
                    .getInstance()
                    .getSyncServiceUtils(AdapterRegistry
                            .getInstance()
                            .getSyncServiceHelper())
                    .addHost(host);
        } else {
            // Editing reuses the stored id and sets it on the new Host, so updateHost writes to
            // the same record.
            hostId = hostEditModel.editedGroupId;
            host.setId(hostId);
            // An EncryptionException is only printed. Tags, chain host and onIdChanged still run
            // afterwards.
            try {
                AdapterRegistry
                        .getInstance()
                        .getSyncServiceUtils(AdapterRegistry
                                .getInstance()
                                .getSyncServiceHelper())
                        .updateHost(hostId, host);
            } catch (EncryptionException e) {
                e.printStackTrace();
            }
        }

        HostSyncManager.updateHostTags(hostId, tagsEditor.getTagsList());
        // Chain host settings are saved only when the SSH section produced properties.
        if (sshProperties != null) {
            saveSshProperties(hostId);
        }
        onIdChanged(hostId);
        getFragmentManager().popBackStack();
    }

    protected abstract void onIdChanged(long hostId);

    public String getHostname() {
        return hostnameEditorLayout.getHostname();
    }

    protected boolean isInputValid() {
        // Both presenter checks run before the hostname check, and all three always run because
        // the results are kept in variables rather than short-circuited.
        boolean sshValid = sshPresenter.isValid();
        boolean telnetValid = telnetPresenter.isValid();
        return hostnameEditorLayout.validate() && sshValid && telnetValid;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAlias(hostEditModel.alias);
        setHostname(hostEditModel.hostname);
        setBackspaceType(hostEditModel.backspaceType);
        // host is still null here when the fragment has no connection argument.
        sshPresenter.setEditedHost(host);

        // The first view creation focuses the alias and shows the keyboard; a later recreation of
        // the view, such as coming back from the back stack, only clears the focus.
        if (focusPending) {
            aliasEditText.requestFocus();
            KeyboardUtils.showSoftKeyboard(getActivity());
        } else {
            aliasEditText.clearFocus();
        }
        focusPending = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Connection connection = (Connection) getArguments().getParcelable("connection_bundle");
            if (connection != null) {
                fillFromConnectionModel(connection);
                // A Host argument is used as it is; any other connection is turned into a new Host
                // from its fields, with absent property sets staying null.
                if (connection instanceof Host)
                    this.host = (Host) connection;
                else
                    this.host = new Host(
                            connection.getHost(),
                            connection.getAlias(),
                            (connection.getSshProperties() != null) ? new SshProperties(connection.getSshProperties()) : null,
                            (connection.getTelnetProperties() != null) ? new TelnetProperties(connection.getTelnetProperties()) : null,
                            (connection.getLocalProperties() != null) ? new LocalProperties(connection.getLocalProperties()) : null,
                            null,
                            connection.getOsModelType().name(),
                            connection.getBackspaceType()
                    );
            }
        }
    }

    public void setHostname(String hostname) {
        hostEditModel.hostname = hostname;
        hostnameEditorLayout.setHostname(hostname);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving the typed text into the model here lets onViewCreated restore it when the view is
        // built again.
        hostEditModel.alias = aliasEditText.getText().toString();
        hostEditModel.hostname = hostnameEditorLayout.getHostname();
    }

    @Override
    public boolean isHostnameEmpty() {
        // True for an empty hostname; BaseFragment dims the save icon from this.
        return hostnameEditorLayout.getHostname().length() <= 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != R.id.unsynced_data) {
            return super.onOptionsItemSelected(menuItem);
        }
        // The title resource is a format string filled with the word host.
        String unsyncedTitle = getString(R.string.unsynced_title);
        unsyncedTitle = String.format(unsyncedTitle, "host");
        UnsyncedBottomSheet unsyncedBottomSheet =
                new UnsyncedBottomSheet(getActivity(), unsyncedTitle, menuItem);
        unsyncedBottomSheet.show();
        KeyboardUtils.hideSoftKeyboard(getActivity(), aliasEditText);
        // The icon is switched to the attention drawable and dimmed with the same alpha resource
        // the save icon uses when the hostname is empty.
        menuItem.setIcon(R.drawable.ic_unsynced_attention);
        menuItem.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The superclass builds the editor menu first; the unsynced item is added after it only
        // when AppSettings reports unsynced data.
        super.onCreateOptionsMenu(menu, inflater);
        if (AppSettings.getInstance().hasUnsyncedData())
            inflater.inflate(R.menu.unsynced_menu, menu);
    }
}
