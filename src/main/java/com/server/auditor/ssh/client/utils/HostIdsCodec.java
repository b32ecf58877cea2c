/*
 * Converts host lists to and from a space-separated string of database ids, and rebuilds Host
 * objects from such a string through the hosts database adapter. For example, ids 3 and 7 encode
 * as "3 7 ", with a trailing space. Decoding splits on single spaces, so the trailing space is
 * harmless, but any other non-numeric token makes the parse throw.
 */
package com.server.auditor.ssh.client.utils;

import android.text.TextUtils;

import com.valmenex.torsano.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;

public class HostIdsCodec {

    /**
     * will return empty string if hosts==null || hosts.isEmpty()
     */
    public static String hostsToIdString(ArrayList<Host> hosts) {
        String hostsStr = "";
        if (hosts == null || hosts.isEmpty()) return hostsStr;
        for (Host host : hosts) {
            // Each id is followed by one space, so the result always ends with a space when
            // non-empty.
            hostsStr += "" + host.getId() + " ";
        }

        return hostsStr;
    }

    /**
     * Produces the same format as hostsToIdString, from raw ids.
     */
    public static String longIdsToString(ArrayList<Long> hosts) {
        String hostsStr = "";
        if (hosts == null || hosts.isEmpty()) return hostsStr;
        for (Long host : hosts) {
            hostsStr += "" + host + " ";
        }

        return hostsStr;
    }

    /**
     * will return null if hosts==null || hosts.isEmpty()
     * may return empty array
     */
    public static ArrayList<Host> idStringToHosts(String hosts) {
        if (TextUtils.isEmpty(hosts)) return null;

        HostsDBAdapter hostsDB = AdapterRegistry.getInstance().getHostsDbAdapter();

        // split drops the trailing empty token left by the encoder's final space.
        String[] groups = hosts.split(" ");
        ArrayList groupIds = new ArrayList<>();

        for (String group : groups) {
            // Long.parseLong throws NumberFormatException for a non-numeric or empty token, such
            // as one produced by two adjacent spaces.
            BaseConnection host = hostsDB.getApplicationModel(Long.parseLong(group));
            // Ids with no matching database record are skipped, so the result can be shorter than
            // the id list.
            if (host != null) {
                // The group's configuration is merged into the host before its port is checked.
                TerminalConnectionManager.mergeGroupConfig(host);
                // A null or zero ssh port is normalized to 22 so callers get a usable port.
                if (host.getSshProperties() != null
                        && (host.getSshProperties().getPort() == null
                        || host.getSshProperties().getPort() == 0))
                    host.getSshProperties().setPort(22);
                groupIds.add(host);
            }
        }

        return groupIds;
    }

    public static ArrayList<Long> idStringToLongs(String hosts) {
        // Unlike idStringToHosts, empty input gives an empty list here, not null.
        if (TextUtils.isEmpty(hosts)) return new ArrayList<>();

        String[] groups = hosts.split(" ");
        ArrayList<Long> groupIds = new ArrayList<>();

        for (String group : groups) {
            groupIds.add(Long.valueOf(group));
        }

        return groupIds;
    }
}
