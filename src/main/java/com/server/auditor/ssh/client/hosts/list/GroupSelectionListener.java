package com.server.auditor.ssh.client.hosts.list;

/**
 * Receives notice when a group's selection state changes.
 */
public interface GroupSelectionListener {

    /**
     * Method called when selection state of group is changed.
     *
     * @param isSelected did this group get selected
     * @param groupId groupId selection state of which has been changed.
     */
    void onSelectionChanged(boolean isSelected, long groupId);
}
