/*
 * Reads host rows and turns them into Host models, pulling each host's ssh, telnet and local
 * config through their own adapters and its group through GroupDBAdapter. getApplicationModel
 * builds one host, while getItemsForBaseAdapter builds every host that is not deleted and passes
 * one group map through toHost, so each group row is fetched once per call. getItemsListByGroupId
 * returns the raw rows of one group level without building models. The constructor creates the
 * child adapters, and each of those creates its own identity, key, proxy or snippet adapters in
 * turn, so one HostsDBAdapter sets up that whole chain.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hosts. getApplicationModel reads a host with its configs, identities, keys, proxy,
 * startup snippet and group; what the host takes from its group is merged by HostItemLoader and
 * TelnetGroupConfigMerger.
 */
public class HostsDBAdapter extends DbAdapterAbstract<HostDBModel> {

    /**
     * Child adapters that toHost uses to resolve a host's config ids and group id into full
     * models.
     */
    private final SshConfigDBAdapter mSshConfigDBAdapter;
    private final TelnetConfigDBAdapter mTelnetConfigDBAdapter;
    private final LocalConfigDBAdapter mLocalConfigDBAdapter;
    private final GroupDBAdapter mGroupDBAdapter;

    public HostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.HOSTS);
        mSshConfigDBAdapter = new SshConfigDBAdapter(contentResolver);
        mTelnetConfigDBAdapter = new TelnetConfigDBAdapter(contentResolver);
        mLocalConfigDBAdapter = new LocalConfigDBAdapter(contentResolver);
        mGroupDBAdapter = new GroupDBAdapter(contentResolver);
    }

    @Override
    protected HostDBModel createItemFromCursor(Cursor cursor) {
        return new HostDBModel(cursor);
    }

    /**
     * The host of a row, or null when there is no such row.
     */
    public Host getApplicationModel(long id) {
        HostDBModel model = getItemByLocalId(id);
        // A single host needs no shared group cache, so a fresh empty map is passed in.
        return model == null ? null : toHost(model, new HashMap<Long, GroupDBModel>());
    }

    /**
     * The groups read are kept in groups, so hosts of one group share its single read.
     */
    private Host toHost(HostDBModel model, Map<Long, GroupDBModel> groups) {
        GroupDBModel group = null;
        // A host with no group id gets a null group, and no group table read is made.
        if (model.getGroupId() != null) {
            // Another host handled earlier in the same call may already have fetched this group.
            group = groups.get(model.getGroupId());
            if (group == null) {
                group = mGroupDBAdapter.getItemByLocalId(model.getGroupId());
                groups.put(model.getGroupId(), group);
            }
        }
        // A null config id gives a null component. An id whose row is gone also gives null,
        // because each config adapter's getApplicationModel returns null for a missing row.
        return new Host(model,
                model.getSshConfigId() == null ? null
                        : mSshConfigDBAdapter.getApplicationModel(model.getSshConfigId()),
                model.getTelnetConfigId() == null ? null
                        : mTelnetConfigDBAdapter.getApplicationModel(model.getTelnetConfigId()),
                model.getLocalConfigId() == null ? null
                        : mLocalConfigDBAdapter.getApplicationModel(model.getLocalConfigId()),
                group);
    }

    /**
     * The hosts that are not deleted, as the lists show them.
     */
    public List<Host> getItemsForBaseAdapter() {
        List<Host> hosts = new ArrayList<>();
        // One map for the whole loop: with 50 hosts in 3 groups, the group table is read 3 times
        // instead of 50.
        Map<Long, GroupDBModel> groups = new HashMap<>();
        for (HostDBModel model : getItemListWhichNotDeleted()) {
            hosts.add(toHost(model, groups));
        }
        return hosts;
    }

    /**
     * The hosts that are not deleted and sit directly in the given group (null: at the top).
     */
    public List<HostDBModel> getItemsListByGroupId(Long groupId) {
        // SQL "=" never matches NULL, so top-level hosts need the separate IS NULL form. Both
        // branches skip rows whose status is 2.
        if (groupId == null) {
            return query(Column.GROUP_ID + " IS NULL AND " + Column.STATUS + "!=?",
                    new String[]{"2"}, null);
        }
        // For groupId 7 the arguments are {"7", "2"}.
        return query(Column.GROUP_ID + "=? AND " + Column.STATUS + "!=?",
                new String[]{String.valueOf(groupId), "2"}, null);
    }
}
