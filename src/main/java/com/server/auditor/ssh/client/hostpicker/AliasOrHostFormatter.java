/*
 * Labels a host with its alias, and falls back to the host address when the alias is null or
 * empty.
 */
package com.server.auditor.ssh.client.hostpicker;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

public class AliasOrHostFormatter implements LabelFormatter<Host> {

    @Override
    public String format(Host host) {
        String alias = host.getAlias();
        return TextUtils.isEmpty(alias) ? host.getHost() : alias;
    }
}
