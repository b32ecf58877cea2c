/*
 * Builds mosh, ssh and telnet URIs from host, user and port, and uses the same builder to validate
 * hosts and user names. Each public factory calls buildUri with its scheme and a default port. The
 * validators build a probe ssh URI and check that a host survives parsing. Every failure path
 * returns null or false rather than throwing.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import logging.core.Logger;

public class ConnectionUriUtils {

    public static URI createMoshUri(String hostname, String username, Integer port) {
        return buildUri("mosh", hostname, username, port, 22);
    }

    /**
     * Its parameter order is (username, hostname, port), unlike the mosh and telnet factories,
     * which take the hostname first.
     */
    public static URI createSshUri(String username, String hostname, Integer port) {
        return buildUri("ssh", hostname, username, port, 22);
    }

    public static URI createTelnetUri(String hostname, String username, Integer port) {
        return buildUri("telnet", hostname, username, port, 23);
    }

    private static URI buildUri(String scheme, String hostname, String username, Integer port, int defaultPort) {
        if (TextUtils.isEmpty(hostname)) return null;
        // A null or zero port is replaced by the scheme's default, so ("mosh", "srv", null, 0, 22)
        // ends up with port 22.
        Integer sshPort = port == null || port == 0 ? defaultPort : port;

        try {
            if (!TextUtils.isEmpty(username)) {
                try {
                    // URL-encoding turns characters such as '@' into percent escapes, keeping the
                    // user part from being read as part of the host. If UTF-8 is unsupported, the
                    // raw username is kept and the exception is only reported.
                    username = URLEncoder.encode(username, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Crashlytics.logException(e);
                }
            } else {
                // An empty username becomes null, so the URI gets no user-info part at all.
                username = null;
            }

            URI uri = new URI(scheme, username, hostname, sshPort, null, null, null);
            // The multi-part URI constructor can succeed and still leave getHost() empty when the
            // authority cannot be read as user@host:port. That case is logged and treated as a
            // failure.
            boolean isEmptyHost = TextUtils.isEmpty(uri.getHost());
            if (!isEmptyHost) {
                return uri;
            } else {
                Logger.log("makeUri() called with: host = [%s], port = [%d]", hostname, sshPort);
                Logger.error("uri.getHost() is empty!");
                return null;
            }
        } catch (URISyntaxException uriException) {
            Logger.error(uriException);
        }
        return null;
    }

    public static boolean hasLocalSshUri(String username) {
        // Probes whether the username alone can form a valid URI by pairing it with localhost on
        // port 22. A null username passes, because buildUri then omits the user part.
        final URI uri = ConnectionUriUtils.createSshUri(username, "localhost", 22);
        return uri != null && !TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isValidSshHost(String host) {
        // Uses a fixed user name so that only the host decides the outcome.
        final URI uri = ConnectionUriUtils.createSshUri("root",
                host, 22);
        return uri != null && !TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isValidSshUri(URI sshUri) {
        final boolean isValidHost = isValidSshHost(sshUri.getHost());
        // The URI must be non-null. A URI without user info still passes the second check, since
        // that check receives null.
        return isValidHost && hasLocalSshUri(sshUri.getUserInfo());
    }

}
