/*
 * Receives a long-pressed row's position; returns true when it consumed the press.
 */
package com.server.auditor.ssh.client.ssh.terminal.commands;

public interface ItemLongClickListener {
    boolean onItemLongClick(int position);
}
