/*
 * Holds a single instance that gives the fixed host name localhost and the URI built from it.
 */
package com.server.auditor.ssh.client.utils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This device as a connection target: the host name of local terminal and local file
 * connections, and their URI.
 */
public final class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return "localhost";
    }

    public static URI getLocalUri() {
        try {
            return new URI("local", null, getInstance().getHost(), -1, null, null, null);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
