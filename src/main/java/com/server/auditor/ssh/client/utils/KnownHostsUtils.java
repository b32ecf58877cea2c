/*
 * Entry point for saving a known-hosts entry found while connecting; its one method hands the
 * entry to the known-hosts API adapter taken from AdapterRegistry.
 */
package com.server.auditor.ssh.client.utils;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

/**
 * Known-hosts entries added while connecting.
 */
public class KnownHostsUtils {

    /** Stores the entry through the API adapter, so it is synced like the other known hosts. */
    public static void addKnownHost(KnownHostsDBModel knownHost) {
        AdapterRegistry.getInstance().getKnownHostsApiAdapter().postItem(knownHost);
    }
}
