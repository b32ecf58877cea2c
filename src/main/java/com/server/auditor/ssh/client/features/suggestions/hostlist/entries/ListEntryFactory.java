/*
 * Builds the quick-connect suggestion rows from commands, saved connections, hosts found on the
 * network and actions. For each row it chooses the title, the address line and the text that
 * choosing the row puts in the field. Connection-based rows all pass through fromConnection, which
 * derives the address once through address(). The class has only static methods and cannot be
 * instantiated.
 */
package com.server.auditor.ssh.client.features.suggestions.hostlist.entries;

import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.server.auditor.ssh.client.icons.IconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.AppUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the suggestion entries.
 */
public final class ListEntryFactory {

    private ListEntryFactory() {
    }

    /** A command hint such as "ssh [user@]host[:port]"; choosing it puts the command in the field. */
    public static Suggestion fromCommand(String hint, int sectionTitleRes, String command) {
        // Has no subtitle and hintItem is true, so getHint shows the command while the title keeps
        // the hint text.
        return new Suggestion(hint, null, command, sectionTitleRes, null, null, null, true);
    }

    public static Suggestion fromConnection(Connection connection, int sectionTitleRes) {
        String address = address(connection);
        // A null or empty alias falls back to the address as the title.
        String title = TextUtils.isEmpty(connection.getAlias()) ? address : connection.getAlias();
        // Local connections, and those with no type, put the title into the field; others put the
        // type name, a space and the address.
        CharSequence text = connection.getType() == ConnectionType.local || connection.getType() == null
                ? title : connection.getType().name() + " " + address;
        return new Suggestion(title, address, text, sectionTitleRes, connection, null, null, false);
    }

    public static List<Suggestion> fromConnections(List<? extends Connection> connections, int sectionTitleRes) {
        List<Suggestion> entries = new ArrayList<>();
        for (Connection connection : connections) {
            entries.add(fromConnection(connection, sectionTitleRes));
        }
        return entries;
    }

    /** A host found by local discovery, as an SSH connection to its address and port. */
    public static Suggestion fromService(NsdServiceInfo service, int sectionTitleRes) {
        // When the service has no resolved host, the service name is used as the address.
        String hostAddress = service.getHost() != null ? service.getHost().getHostAddress() : service.getServiceName();
        SshProperties properties = new SshProperties();
        properties.setPort(service.getPort());
        Host host = new Host(hostAddress, service.getServiceName(), properties);
        return fromConnection(host, sectionTitleRes);
    }

    /** An action entry (its key tells which) with a title and an icon. */
    public static Suggestion create(String title, int iconResId, int sectionTitleRes, String key) {
        return new Suggestion(title, null, null, sectionTitleRes, null, key, new IconProvider(iconResId), false);
    }

    private static String address(Connection connection) {
        // Local connections skip the URI, and a URI with no host also falls back to
        // connection.getHost().
        URI uri = connection.getType() == ConnectionType.local ? null : connection.getUri();
        return uri != null && uri.getHost() != null ? AppUtils.formatUri(uri) : connection.getHost();
    }
}
