/*
 * Callback for moving a list item from one adapter position to another; ShortcutGroupsAdapter
 * implements it.
 */
package com.server.auditor.ssh.client.shortcuts;

interface ItemMoveCallback {
    boolean onItemMove(int fromPosition, int toPosition);
}
