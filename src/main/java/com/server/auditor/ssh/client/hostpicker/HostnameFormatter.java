package com.server.auditor.ssh.client.hostpicker;

import com.server.auditor.ssh.client.models.Host;

/**
 * Labels a host with its host address only, ignoring alias and user.
 */
public class HostnameFormatter implements LabelFormatter<Host> {

    @Override
    public String format(Host value) {
        return value.getHost();
    }
}
