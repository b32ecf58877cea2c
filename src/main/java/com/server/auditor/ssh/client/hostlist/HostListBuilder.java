/*
 * Builds the entries for the recent-host section from saved hosts, connection history and the
 * frequent hosts chosen elsewhere. With no history it takes up to three of the last saved hosts;
 * otherwise it lists the frequent hosts, then up to three recent connections not already shown,
 * resolved to saved hosts where possible. Either way a local terminal entry under the utilities
 * section comes last. All work happens in the constructor.
 */
package com.server.auditor.ssh.client.hostlist;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.Suggestion;
import com.server.auditor.ssh.client.features.suggestions.hostlist.entries.ListEntryFactory;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.LocalProperties;
import com.server.auditor.ssh.client.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

class HostListBuilder {
    /**
     * Built once and used only to keep the local terminal out of the recent connections; the
     * utilities entry builds a fresh host each time.
     */
    private static final Host localTerminalHost = createLocalTerminalHost();
    private final List<Suggestion> items = new ArrayList<>();

    HostListBuilder(List<Host> hosts, List<UsedHost> recent, List<Host> frequent) {
        // With five saved hosts and no history the loop visits indices 4, 3 and 2, so the last
        // host in the list comes first; with no hosts only the utilities entry is added.
        if (recent.isEmpty()) {
            // Without connection history, show up to three of the last hosts
            for (int i = hosts.size() - 1; i >= 0 && i >= hosts.size() - 3; i--)
                items.add(ListEntryFactory.fromConnection(hosts.get(i), R.string.last_hosts_title));
            addUtilitiesEntry();
        } else {
            addFrequentAndRecent(recent, frequent);
        }
    }

    public List<Suggestion> getItems() {
        return items;
    }

    private void addFrequentAndRecent(List<UsedHost> recent, List<Host> frequent) {
        items.clear();
        items.addAll(ListEntryFactory.fromConnections(frequent, R.string.frequently_using_hosts));
        // Takes the frequent hosts so they are not listed again under recent connections.
        List<Connection> usedHostsConnections = collectRecentConnections(recent, frequent);
        items.addAll(ListEntryFactory.fromConnections(usedHostsConnections, R.string.recent_connections));
        addUtilitiesEntry();
    }

    private static Host createLocalTerminalHost() {
        return new Host(DeviceInfo.getInstance().getHost(), "Local Terminal", new LocalProperties("/system/bin/sh"));
    }

    private void addUtilitiesEntry() {
        items.add(ListEntryFactory.fromConnection(createLocalTerminalHost(), R.string.utilities));
    }
    
    // Up to three recent connections that are neither frequent hosts, duplicates nor the local terminal
    private List<Connection> collectRecentConnections(List<UsedHost> recent, List<Host> frequent) {
        List<Connection> usedHostsConnections = new ArrayList<>();
        for (UsedHost recentHost : recent) {
            // The duplicate check calls equals on each collected entry, which may already be the
            // resolved saved host, against the raw history entry.
            if (!isInHostList(frequent, recentHost) && !containsConnection(usedHostsConnections, recentHost) &&
                    !recentHost.equals(localTerminalHost)) {
                usedHostsConnections.add(resolveConnection(recentHost));
            }
            // Checked after every entry, skipped or not, so the scan stops as soon as three are
            // collected.
            if (usedHostsConnections.size() >= 3) break;
        }
        return usedHostsConnections;
    }

    private boolean isInHostList(List<Host> frequent, UsedHost recentHost) {
        for (Host frequentHost : frequent)
            if (recentHost.isHostHistory() && recentHost.getHostId().equals(frequentHost.getHostId()))
                return true;
        return false;
    }
    
    private Connection resolveConnection(UsedHost host) {
        // Entries without a host id are kept as they are; otherwise the saved host is loaded,
        // falling back to the history entry when the lookup returns null.
        if (host.getHostId() == null) return host;
        Host found = AdapterRegistry.getInstance().getHostsDbAdapter().getApplicationModel(host.getHostId());
        return found == null ? host : found;
    }
    
    private boolean containsConnection(List<Connection> list, Connection searchable) {
        for (Connection connection : list) if (connection.equals(searchable)) return true;
        return false;
    }
}
