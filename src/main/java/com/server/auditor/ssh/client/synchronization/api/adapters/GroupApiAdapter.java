/*
 * Plugs the shared ApiAdapterAbstract logic into GroupDBModel rows through the given
 * GroupDBAdapter; nothing is overridden, so all behaviour comes from the parent.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * The app's writes to the synced table of Groups.
 */
public class GroupApiAdapter extends ApiAdapterAbstract<GroupDBModel> {

    public GroupApiAdapter(GroupDBAdapter dbAdapter) {
        super(dbAdapter);
    }
}
