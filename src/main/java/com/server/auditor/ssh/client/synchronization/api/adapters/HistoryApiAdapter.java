/*
 * Keeps connection history in two tables and pushes it to the server in one bulk request. New
 * connections and pending deletions live in the pending table (mDbAdapter). sendHistory reads that
 * table's changed and deleted rows, encrypts each changed row as JSON and posts them together with
 * the server ids of the deleted ones. When a successful response with a body arrives, onSent moves
 * each acknowledged row into the cache table with its server id and drops deleted rows from both
 * tables. Reads merge both tables.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.crypto.StringCipher;
import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.adapters.LastConnectionCacheDBAdapter;
import com.server.auditor.ssh.client.database.adapters.LastConnectionDBAdapter;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryApiModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBaseModel;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkRequest;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryBulkResponse;
import com.server.auditor.ssh.client.synchronization.api.models.history.HistoryRemote;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The connection history: connections made here wait in the local table (status 1, or 2 when
 * deleted here) until they are sent; what the server holds is kept in the cache table. Each
 * entry goes to the server as a HistoryApiModel encrypted into its "command".
 */
public class HistoryApiAdapter {

    /**
     * Rows the server already holds, stored with their server ids; onSent adds to it here.
     */
    private final LastConnectionCacheDBAdapter mCacheDbAdapter;
    /**
     * Rows made or deleted on this device that the server has not yet acknowledged; add writes
     * here.
     */
    private final LastConnectionDBAdapter mDbAdapter;

    public HistoryApiAdapter(LastConnectionCacheDBAdapter cacheDbAdapter,
                             LastConnectionDBAdapter dbAdapter) {
        mCacheDbAdapter = cacheDbAdapter;
        mDbAdapter = dbAdapter;
    }

    public long add(LastConnectionDbModel connection) {
        // Returns whatever the pending adapter's add returns; nothing reaches the server until
        // sendHistory runs.
        return mDbAdapter.add(connection);
    }

    /** Newest first: what was sent (the cache) is older than what waits here to be sent. */
    public List<LastConnectionDbModel> getItemListWhichNotDeleted() {
        // Cache rows come first and pending rows after, then the whole list is reversed: cache [A,
        // B] and pending [C] give [A, B, C] and then [C, B, A].
        List<LastConnectionDbModel> connections = new ArrayList<>(mCacheDbAdapter.getItemListWhichNotDeleted());
        connections.addAll(mDbAdapter.getItemListWhichNotDeleted());
        Collections.reverse(connections);
        return connections;
    }

    public void deleteAllItems() {
        // The server is not contacted here; deleteAllHistory is the separate request for that.
        mDbAdapter.remove(null);
        mCacheDbAdapter.remove(null);
    }

    /**
     * Sends the connections made here and the deletions; what the server took moves to the cache.
     */
    public void sendHistory(ApiKey apiKey) {
        // Selections of the form status=<value> pick the rows waiting to be added or deleted; both
        // lists are final because the callback reads them later.
        final List<LastConnectionDbModel> toSend = mDbAdapter.getItemList(
                String.format("%s=%s", Column.STATUS, ApiAdapterAbstract.STATUS_CHANGED));
        final List<LastConnectionDbModel> toDelete = mDbAdapter.getItemList(
                String.format("%s=%s", Column.STATUS, ApiAdapterAbstract.STATUS_DELETED));
        // With nothing pending, no request is made at all.
        if (toSend.isEmpty() && toDelete.isEmpty()) {
            return;
        }
        // One cipher and one Gson instance serve every row of this batch.
        StringCipher cipher = new StringCipher();
        Gson gson = new Gson();
        List<HistoryBaseModel> objects = new ArrayList<>();
        for (LastConnectionDbModel connection : toSend) {
            HistoryApiModel model = new HistoryApiModel(connection.getTitle(), connection.getHost(),
                    connection.getPort(), connection.getUserName(), connection.getType(),
                    connection.getOsName(), connection.getCreatedAt());
            // The local row id travels as the object's local id so that onSent can match the
            // server's answer back to the row; it is narrowed to int here.
            objects.add(new HistoryBaseModel((int) connection.getIdInDatabase(),
                    connection.getCreatedAt(), cipher.encrypt(gson.toJson(model))));
        }
        List<Long> deleted = new ArrayList<>();
        for (LastConnectionDbModel connection : toDelete) {
            // Deletions are named by server id, not by content.
            deleted.add(connection.getIdOnServer());
        }
        // The call is enqueued, so this method returns before any answer arrives and the tables
        // change later, in the callback.
        RetrofitHelper.getAuthSyncRestInterface(apiKey)
                .postHistoryBulk(new HistoryBulkRequest(objects, deleted))
                .enqueue(new Callback<HistoryBulkResponse>() {
                    @Override
                    public void onResponse(Call<HistoryBulkResponse> call,
                                           Response<HistoryBulkResponse> response) {
                        // An error status, an empty body or a failed call changes nothing, so the
                        // same rows are picked up again by the next sendHistory.
                        if (response.isSuccessful() && response.body() != null) {
                            onSent(toSend, toDelete, response.body());
                        }
                    }

                    @Override
                    public void onFailure(Call<HistoryBulkResponse> call, Throwable t) {
                    }
                });
    }

    private void onSent(List<LastConnectionDbModel> sent, List<LastConnectionDbModel> deleted,
                        HistoryBulkResponse response) {
        // Each returned object is checked against every sent row, so the work grows with both
        // counts; returned objects that match no row are ignored.
        for (HistoryRemote remote : response.getObjects()) {
            for (LastConnectionDbModel connection : sent) {
                // The null check comes first because the id is then compared by value with the
                // row's local id.
                if (remote.getLocalId() != null && remote.getLocalId() == connection.getIdInDatabase()) {
                    connection.setIdOnServer(remote.getId());
                    connection.setStatus(ApiAdapterAbstract.STATUS_SYNCED);
                    // The row is copied into the cache with its new server id before it leaves the
                    // pending table.
                    mCacheDbAdapter.add(connection);
                    mDbAdapter.removeItemByLocalId(connection.getIdInDatabase());
                }
            }
        }
        // Deleted rows leave both tables once the request has succeeded, without being looked for
        // in the response.
        for (LastConnectionDbModel connection : deleted) {
            mDbAdapter.removeItemByLocalId(connection.getIdInDatabase());
            mCacheDbAdapter.removeItemByRemoteId(connection.getIdOnServer());
        }
    }

    public void deleteAllHistory(ApiKey apiKey) {
        // Both outcomes are ignored and neither local table is touched, so callers clear local
        // data with deleteAllItems.
        RetrofitHelper.getAuthSyncRestInterface(apiKey).deleteAllHistory().enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }
}
