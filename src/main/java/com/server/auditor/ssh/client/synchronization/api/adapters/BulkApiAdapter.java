/*
 * Collects a table's changed rows as upload items. getUpdateModels reads the rows with the changed
 * status and filters them through isSynced. Each kept row becomes a Bulk item through one of two
 * creators, picked by whether the row has a server id. reference lets the creators point at
 * related rows.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a table's rows to be sent in a bulk upload: a row the server doesn't have yet goes by its
 * local id (the local creator), a row it has goes by its server id (the remote creator).
 */
public class BulkApiAdapter<Bulk, DbModel extends SyncableModel> {

    public interface BulkItemCreator<Bulk, DbModel> {
        Bulk createItem(DbModel item);
    }

    protected final DbAdapterAbstract<DbModel> mDbAdapter;
    private final BulkItemCreator<Bulk, DbModel> mLocalCreator;
    private final BulkItemCreator<Bulk, DbModel> mRemoteCreator;

    public BulkApiAdapter(DbAdapterAbstract<DbModel> dbAdapter,
                          BulkItemCreator<Bulk, DbModel> localCreator,
                          BulkItemCreator<Bulk, DbModel> remoteCreator) {
        mDbAdapter = dbAdapter;
        mLocalCreator = localCreator;
        mRemoteCreator = remoteCreator;
    }

    /**
     * Whether a changed row goes into the upload at all.
     */
    protected boolean isSynced(DbModel item) {
        // Subclasses override this to keep rows out of uploads; by default every changed row goes.
        return true;
    }

    /**
     * How an upload refers to another row, given by its local id: by the row's server id once the
     * server has it, else as "set/local id", which the server resolves against the objects sent
     * with it.
     */
    public static Object reference(DbAdapterAbstract adapter, Long localId, String set) {
        // Example with localId 7 and set "host": if row 7 has server id 42, the result is 42. If
        // row 7 has no server id, or no row 7 exists, the result is "host/7". A null localId gives
        // null.
        SyncableModel row = localId == null ? null : (SyncableModel) adapter.getItemByLocalId(localId);
        if (row != null && row.getIdOnServer() > 0) {
            return row.getIdOnServer();
        }
        return localId == null ? null : String.format("%s/%s", set, localId);
    }

    public List<Bulk> getUpdateModels() {
        List<Bulk> models = new ArrayList<>();
        for (DbModel item : mDbAdapter.getItemList(
                String.format("%s=%s", Column.STATUS, ApiAdapterAbstract.STATUS_CHANGED))) {
            if (isSynced(item)) {
                // A server id above zero picks the remote creator; zero or below picks the local
                // one.
                models.add(item.getIdOnServer() > 0
                        ? mRemoteCreator.createItem(item) : mLocalCreator.createItem(item));
            }
        }
        return models;
    }
}
