package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;

import java.util.ArrayList;
import java.util.List;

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
     * The known hosts that are not deleted, as the list screen shows them.
     */
    public List<KnownHost> getKnownHostsItems() {
        List<KnownHost> items = new ArrayList<>();
        for (KnownHostsDBModel model : getItemListWhichNotDeleted()) {
            items.add(new KnownHost(model));
        }
        return items;
    }
}
