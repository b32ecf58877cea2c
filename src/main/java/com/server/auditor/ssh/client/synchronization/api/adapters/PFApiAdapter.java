/*
 * Plugs the shared ApiAdapterAbstract logic into RuleDBModel rows through the rules table adapter.
 * The hosts table adapter is kept in a field next to it, and no parent method is overridden.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

/**
 * The app's writes to the synced table of port forwarding rules, which belong to hosts.
 */
public class PFApiAdapter extends ApiAdapterAbstract<RuleDBModel> {

    private final HostsDBAdapter mHostsDbAdapter;

    public PFApiAdapter(HostsDBAdapter hostsDbAdapter, PFRulesDBAdapter rulesDbAdapter) {
        super(rulesDbAdapter);
        mHostsDbAdapter = hostsDbAdapter;
    }
}
