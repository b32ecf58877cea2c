/*
 * Orders hosts by display name, ignoring case; the name is the alias, or the host value when the
 * alias is null or empty.
 */
package com.server.auditor.ssh.client.adapters.common.comparators;

import android.text.TextUtils;

import com.server.auditor.ssh.client.models.Host;

import java.util.Comparator;

public class HostAliasComparator implements Comparator<Host> {
    @Override
    public int compare(Host first, Host second) {
        // An alias of "" falls back to the host value, so a host with no alias sorts by its host
        // value.
        String firstName = (TextUtils.isEmpty(first.getAlias()) ? first.getHost() : first.getAlias());
        String secondName = (TextUtils.isEmpty(second.getAlias()) ? second.getHost() : second.getAlias());
        return firstName.compareToIgnoreCase(secondName);
    }
}
