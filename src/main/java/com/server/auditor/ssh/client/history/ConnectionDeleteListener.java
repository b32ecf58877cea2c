/*
 * Deletes one connection-history entry when the user confirms a dialog, then pops the fragment
 * back stack. With sync enabled and a cached server record for the entry, the cached record gets
 * status 2, is written through the last-connection adapter and is removed from the cache. In every
 * other case, only the local row is removed.
 */
package com.server.auditor.ssh.client.history;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.UsedHost;

final class ConnectionDeleteListener implements DialogInterface.OnClickListener {

    final UsedHost host;
    final Fragment fragment;

    ConnectionDeleteListener(UsedHost host, Fragment fragment) {
        this.host = host;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final DbAdapterAbstract localAdapter = AdapterRegistry.getInstance().getLastConnectionDbAdapter();
            final DbAdapterAbstract cacheAdapter = AdapterRegistry.getInstance().getLastConnectionCacheDbAdapter();
            // Looked up by the host's local id. Only the two local-removal branches use it.
            LastConnectionDbModel connection = (LastConnectionDbModel) localAdapter.getItemByLocalId(host.getId());

            if (AppSettings.getInstance().isSyncEnabled()) {
                // A connection without a remote id, or without a cached record for it, has only its local row.
                SyncableModel cachedConnection = host.getRemoteId() == null ? null
                        : (LastConnectionDbModel) cacheAdapter.getItemByRemoteId(host.getRemoteId());
                if (cachedConnection != null) {
                    // The cached record is changed before it is written back through the local
                    // adapter.
                    cachedConnection.setStatus(2);

                    AdapterRegistry.getInstance().getLastConnectionDbAdapter().add(cachedConnection);
                    cacheAdapter.removeItemByRemoteId(cachedConnection.getIdOnServer());
                } else {
                    localAdapter.removeItemByLocalId(connection.getId());
                }
            } else {
                localAdapter.removeItemByLocalId(connection.getId());
            }

            // Runs only for the positive button, so cancelling keeps the current screen.
            fragment.getFragmentManager().popBackStack();
        }
        // Runs for every button, so the dialog closes whether or not anything was deleted.
        dialog.cancel();
        dialog.dismiss();
    }
}
