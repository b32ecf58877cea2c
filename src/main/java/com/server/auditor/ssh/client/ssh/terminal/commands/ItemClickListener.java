/*
 * Receives the adapter position of a tapped row.
 */
package com.server.auditor.ssh.client.ssh.terminal.commands;

public interface ItemClickListener {
    void onItemClick(int position);
}
