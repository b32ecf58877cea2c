/*
 * Labels a host with its alias when that is non-empty, else with user@host when an SSH user is
 * set, else with the bare host. For example, user "admin" and host "db1" give "admin@db1".
 */
package com.server.auditor.ssh.client.hostpicker;

import com.server.auditor.ssh.client.models.Host;

public class UserHostLabelFormatter implements LabelFormatter<Host> {

    @Override
    public String format(Host value) {
        return !value.getAlias().isEmpty()
                ? value.getAlias()
                : value.getSafeSshProperties().getUser() != null
                        ? value.getSafeSshProperties().getUser() + "@" + value.getHost()
                        : value.getHost();
    }
}
