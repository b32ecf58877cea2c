/*
 * Reads the history entries not marked deleted from the history API adapter on the loader's worker
 * thread. It converts them to UsedHost models through UsedHostHelper before handing the list back.
 */
package com.server.auditor.ssh.client.history;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.List;

/**
 * Loads the connection history entries not marked deleted, off the main thread.
 */
class UsedHostsLoader extends AsyncTaskLoader<List<UsedHost>> {

    UsedHostsLoader(Context context) {
        super(context);
    }

    @Override
    public List<UsedHost> loadInBackground() {
        return UsedHostHelper.toUsedHosts(AdapterRegistry.getInstance().getHistoryApiAdapter()
                .getItemListWhichNotDeleted());
    }
}
