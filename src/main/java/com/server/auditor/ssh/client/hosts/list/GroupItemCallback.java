package com.server.auditor.ssh.client.hosts.list;

/**
 * Receives click, long-click and check events for a list position, together with the group
 * selection listener involved.
 */
public interface GroupItemCallback {
    void onItemClick(int position, GroupSelectionListener checkedOutAdapter);
    boolean onItemLongClick(int position, GroupSelectionListener checkedOutAdapter);
    boolean onItemCheck(int position, GroupSelectionListener checkedOutAdapter);
}
