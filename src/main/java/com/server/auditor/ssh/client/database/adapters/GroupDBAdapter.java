/*
 * Reads groups together with their nested host counts and walks the parent links to merge
 * settings, find the connection type and compare sibling titles. getGroupChain is the shared walk,
 * nearest group first, behind the merges and the connection type. Every group built from a cursor
 * runs countNestedHosts, so each group read costs two queries for every group below it.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.DataProvider;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.models.properties.TelnetProperties;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The groups of hosts; a group may sit in a parent group. A group's settings are merged down its
 * chain: each value a group leaves empty comes from its parent, then from that one's parent.
 */
public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    public GroupDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.GROUPS);
    }

    /**
     * The group and its parents, nearest first; a loop in the parents ends the chain.
     */
    public List<GroupDBModel> getGroupChain(long groupId) {
        List<GroupDBModel> chain = new ArrayList<>();
        Set<Long> visited = new HashSet<>();
        // Boxed so that a null parent id ends the loop.
        Long id = groupId;
        // add returns false for an id already seen, so parents that form a loop stop the walk. For
        // example, 3 → 5 → 3 yields groups 3 and 5.
        while (id != null && visited.add(id)) {
            GroupDBModel group = getItemByLocalId(id);
            // A parent id with no row ends the chain quietly and keeps the groups found so far.
            if (group == null) {
                break;
            }
            chain.add(group);
            id = group.getParentGroupId();
        }
        return chain;
    }

    /**
     * The ssh settings the group's chain gives; empty properties when no group has any. An
     * inherited identity is marked with the title of the group it comes from.
     */
    public SshProperties getMergedSshProperties(long groupId) {
        // A new config adapter is made on the same resolver each time this is called.
        SshConfigDBAdapter configs = new SshConfigDBAdapter(mContentResolver);
        SshProperties merged = new SshProperties();
        // The group's own config is merged before its parents' configs.
        for (GroupDBModel group : getGroupChain(groupId)) {
            if (group.getSshConfigId() != null) {
                SshProperties properties = configs.getApplicationModel(group.getSshConfigId());
                if (properties != null) {
                    // Captured before the merge so the group that first supplies an identity can
                    // be told apart.
                    Identity before = merged.getIdentity();
                    merged.merge(properties);
                    // With chain [A, B], where only B's config has an identity, the identity
                    // appears during B's merge and is titled B. If A's config has one, it is
                    // titled A, even when A is the group asked about.
                    markGroupIdentity(before, merged.getIdentity(), group);
                }
            }
        }
        return merged;
    }

    public TelnetProperties getMergedTelnetProperties(long groupId) {
        TelnetConfigDBAdapter configs = new TelnetConfigDBAdapter(mContentResolver);
        TelnetProperties merged = new TelnetProperties();
        for (GroupDBModel group : getGroupChain(groupId)) {
            if (group.getTelnetConfigId() != null) {
                TelnetProperties properties = configs.getApplicationModel(group.getTelnetConfigId());
                if (properties != null) {
                    Identity before = merged.getIdentity();
                    // The same identity marking as for ssh.
                    merged.merge(properties);
                    markGroupIdentity(before, merged.getIdentity(), group);
                }
            }
        }
        return merged;
    }

    private static void markGroupIdentity(Identity before, Identity after, GroupDBModel group) {
        // Acts only when the identity goes from null to set, so the first title given is never
        // overwritten by a later group.
        if (before == null && after != null) {
            after.setGroupTitle(group.getTitle());
        }
    }

    /**
     * Which configs the group's chain holds: ssh, telnet, both or none.
     */
    public ConnectionType getConnectionType(long groupId) {
        boolean ssh = false;
        boolean telnet = false;
        for (GroupDBModel group : getGroupChain(groupId)) {
            // Any group in the chain counts. For example, a group with only telnet under a parent
            // with only ssh gives both_ssh_telnet.
            ssh |= group.getSshConfigId() != null;
            telnet |= group.getTelnetConfigId() != null;
        }
        if (ssh && telnet) {
            return ConnectionType.both_ssh_telnet;
        }
        // An unknown group id gives an empty chain and therefore none.
        return ssh ? ConnectionType.ssh : telnet ? ConnectionType.telnet : ConnectionType.none;
    }

    /**
     * A group read with the count of the hosts in it and in the groups below it.
     */
    @Override
    protected GroupDBModel createItemFromCursor(Cursor cursor) {
        GroupDBModel group = new GroupDBModel(cursor);
        // Runs a full subtree walk for every group row read, including rows read through
        // getGroupChain.
        group.setCountAllNestedHosts(countNestedHosts(group.getIdInDatabase()));
        return group;
    }

    private int countNestedHosts(long groupId) {
        Uri hosts = DataProvider.getTableUri(DatabaseHelper.HOSTS);
        String notDeleted = " AND " + Column.STATUS + "!=?";
        int count = 0;
        Set<Long> seen = new HashSet<>();
        Deque<Long> pending = new ArrayDeque<>();
        // Uses a stack, so the walk is depth-first; the order does not matter because only a count
        // is kept.
        pending.push(groupId);
        while (!pending.isEmpty()) {
            long id = pending.pop();
            // Skips a group met before, so parent loops cannot make the walk run forever and no
            // group's hosts are counted twice.
            if (!seen.add(id)) {
                continue;
            }
            // Both queries below use the same arguments: the group id, then "2" for the status
            // filter.
            String[] args = {String.valueOf(id), "2"};
            // Counts only hosts not marked deleted.
            Cursor cursor = mContentResolver.query(hosts, new String[]{Column.ID},
                    Column.GROUP_ID + "=?" + notDeleted, args, null);
            if (cursor != null) {
                count += cursor.getCount();
                cursor.close();
            }
            cursor = mContentResolver.query(mUri, new String[]{Column.ID},
                    Column.PARENT_GROUP_ID + "=?" + notDeleted, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    pending.push(cursor.getLong(0));
                }
                cursor.close();
            }
        }
        return count;
    }

    /**
     * The groups that are not deleted and sit directly in the given group (null: at the top).
     */
    public List<GroupDBModel> getItemsListByGroupId(Long parentGroupId) {
        if (parentGroupId == null) {
            // IS NULL is needed because =? can never match a NULL parent.
            return query(Column.PARENT_GROUP_ID + " IS NULL AND " + Column.STATUS + "!=?",
                    new String[]{"2"}, null);
        }
        return query(Column.PARENT_GROUP_ID + "=? AND " + Column.STATUS + "!=?",
                new String[]{String.valueOf(parentGroupId), "2"}, null);
    }

    /**
     * Whether another group that is not deleted has the same title in the same parent.
     */
    public boolean checkOnRepeatInNotDeletedItems(GroupDBModel group) {
        for (GroupDBModel other : getItemsListByGroupId(group.getParentGroupId())) {
            // A row with the same id is the group itself, so saving a group under its own title
            // does not count as a repeat. The titles are compared case-sensitively, and a null
            // title never matches.
            if (other.getIdInDatabase() != group.getIdInDatabase()
                    && other.getTitle() != null && other.getTitle().equals(group.getTitle())) {
                return true;
            }
        }
        return false;
    }
}
