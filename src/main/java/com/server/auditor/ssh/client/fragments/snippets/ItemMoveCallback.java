/*
 * Callback that moves a list item and reports whether it moved.
 */
package com.server.auditor.ssh.client.fragments.snippets;

interface ItemMoveCallback {
    boolean onItemMove(int fromPosition, int toPosition);
}
