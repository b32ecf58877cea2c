/*
 * Lists port-forwarding rules that are not deleted, each paired with its host built through
 * HostsDBAdapter. The caller passes the ids of rules that have running sessions, and each view
 * item is flagged when its id is among them.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The port-forwarding rules of hosts.
 */
public class PFRulesDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    private final HostsDBAdapter mHostsDBAdapter;

    public PFRulesDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.PORT_FORWARDING);
        mHostsDBAdapter = new HostsDBAdapter(contentResolver);
    }

    @Override
    protected RuleDBModel createItemFromCursor(Cursor cursor) {
        return new RuleDBModel(cursor);
    }

    /**
     * The rules that are not deleted with their hosts; a rule whose id is in activeIds has a
     * running session.
     */
    public List<PFRuleViewItem> getItemsForBaseAdapter(List<Integer> activeIds) {
        List<PFRuleViewItem> items = new ArrayList<>();
        for (RuleDBModel rule : getItemListWhichNotDeleted()) {
            // Each rule builds its host separately, with a fresh group cache, so rules sharing a
            // host or group repeat those reads.
            Host host = mHostsDBAdapter.getApplicationModel(rule.getHostId());
            // A rule whose host row no longer exists is left out of the list, not shown without a
            // host.
            if (host != null) {
                items.add(new PFRuleViewItem(rule, host,
                        activeIds != null && activeIds.contains((int) rule.getIdInDatabase())));
            }
        }
        return items;
    }
}
