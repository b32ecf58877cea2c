/*
 * Reads and writes chain_hosts rows by ssh config id, and turns a row's host-id text into Host
 * objects through HostsDBAdapter.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * The jump-host chains, one per ssh config.
 */
public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {

    public ChainHostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.CHAIN_HOSTS);
    }

    @Override
    protected ChainHostsDBModel createItemFromCursor(Cursor cursor) {
        return new ChainHostsDBModel(cursor);
    }

    public ChainHostsDBModel getChainHostByConfigId(long sshConfigId) {
        // Returns only the first matching row; any other row with the same config id is ignored.
        return getFirst(Column.SSH_CONFIG_ID + "=?", String.valueOf(sshConfigId));
    }

    /**
     * The chain of an ssh config with its hosts read, in order; an empty chain for a config
     * without one or a null id. Hosts no longer stored are skipped.
     */
    public ChainingHost getChainHostAppModelByConfigId(Long sshConfigId) {
        ChainingHost chainingHost = new ChainingHost();
        // The config id is set even when it is null or has no chain, so callers always receive an
        // object.
        chainingHost.setSshConfigId(sshConfigId);
        ChainHostsDBModel model = sshConfigId == null ? null : getChainHostByConfigId(sshConfigId);
        if (model != null && model.getChainigHosts() != null) {
            // A new adapter is made on the same resolver each time this is called.
            HostsDBAdapter hosts = new HostsDBAdapter(mContentResolver);
            List<Host> hostList = new ArrayList<>();
            // The text is trimmed before splitting so leading spaces give no empty first token.
            // For example, " 12 7 " becomes ["12", "7"], while blank text becomes [""], which the
            // isEmpty check skips.
            for (String id : model.getChainigHosts().trim().split("\\s+")) {
                Host host = id.isEmpty() ? null : hosts.getApplicationModel(Long.parseLong(id));
                if (host != null) {
                    hostList.add(host);
                }
            }
            // The host list is set only when a row with host text exists; otherwise ChainingHost
            // keeps its own default.
            chainingHost.setHostList(hostList);
        }
        return chainingHost;
    }

    /**
     * Updates every row with that config id and returns how many changed; when none exists it
     * returns 0 and inserts nothing.
     */
    public int editByConfigId(long sshConfigId, ContentValues values) {
        return mContentResolver.update(mUri, values, Column.SSH_CONFIG_ID + "=?",
                new String[]{String.valueOf(sshConfigId)});
    }
}
