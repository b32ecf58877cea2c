/*
 * Builds a connection's subtitle as a SpannableStringBuilder: the type name, then the address,
 * joined by a comma. The Host overload reaches format(Connection) because Host is passed where a
 * Connection is expected. It then hands the result to SearchHighlighter when there are words to
 * mark.
 */
package com.server.auditor.ssh.client.utils.hostsync;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.AppUtils;
import com.server.auditor.ssh.client.utils.SearchHighlighter;

import java.net.URI;

/**
 * The subtitle of a connection row: its type and address, e.g. "ssh, user@host:22".
 */
public class ConnectionTitleFormatter {

    private final Context context;

    public ConnectionTitleFormatter(Context context) {
        this.context = context;
    }

    public SpannableStringBuilder format(Connection connection) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // A null connection gives an empty subtitle.
        if (connection == null) {
            return text;
        }
        ConnectionType type = connection.getType();
        // A null type and none add no type part. both_ssh_telnet is spelled out as "ssh, telnet",
        // and every other type uses its enum name.
        if (type != null && type != ConnectionType.none) {
            text.append(type == ConnectionType.both_ssh_telnet ? "ssh, telnet" : type.name());
        }
        // Local connections never show an address, so for them only the type appears.
        URI uri = type == ConnectionType.local ? null : connection.getUri();
        // The formatted URI is used only when it has a host; otherwise the connection's raw host
        // string is shown as it is.
        String address = uri != null && uri.getHost() != null ? AppUtils.formatUri(uri) : connection.getHost();
        if (type != ConnectionType.local && address != null && !address.isEmpty()) {
            // The comma is added only after a type part, so a type-less connection shows just its
            // address.
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(address);
        }
        return text;
    }

    /** As format(Connection), with the words of a search marked. */
    public SpannableStringBuilder format(Host host, String[] highlightWords) {
        SpannableStringBuilder text = format(host);
        if (highlightWords != null && highlightWords.length > 0) {
            text = SearchHighlighter.highlight(highlightWords, text);
        }
        return text;
    }
}
