/*
 * Reads accepted host-key rows and leaves out deleted ones in both of its listings.
 * getKnownHostsItems also reads every non-deleted host row and marks each known host whose bare
 * address matches a stored host address.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host keys accepted for hosts.
 */
public class KnownHostsDBAdapter extends DbAdapterAbstract<KnownHostsDBModel> {

    public KnownHostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.KNOWN_HOSTS);
    }

    @Override
    protected KnownHostsDBModel createItemFromCursor(Cursor cursor) {
        return new KnownHostsDBModel(cursor);
    }

    /**
     * The known hosts that are not deleted: a host key removed here is no longer trusted, though
     * its row waits for the sync to report the deletion.
     */
    @Override
    public List<KnownHostsDBModel> getAllItems() {
        return getItemListWhichNotDeleted();
    }

    /**
     * The known hosts that are not deleted, as the list screen shows them; each tells whether a
     * stored host has its address (the host name without brackets and port).
     */
    public List<KnownHost> getKnownHostsItems() {
        Set<String> addresses = new HashSet<>();
        // A new HostsDBAdapter is built on each call, along with its child adapters, though only
        // the raw host rows are used here.
        for (HostDBModel host : new HostsDBAdapter(mContentResolver).getItemListWhichNotDeleted()) {
            addresses.add(host.getAddress());
        }
        List<KnownHost> items = new ArrayList<>();
        for (KnownHostsDBModel model : getItemListWhichNotDeleted()) {
            String address = model.getHostname() == null ? null
                    : model.getHostname().split(":")[0].replace("[", "").replace("]", "");
            items.add(new KnownHost(model, addresses.contains(address)));
        }
        return items;
    }
}
