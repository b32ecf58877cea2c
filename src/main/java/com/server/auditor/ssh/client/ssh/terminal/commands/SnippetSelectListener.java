/*
 * Receives the snippet a user picked from a command panel.
 */
package com.server.auditor.ssh.client.ssh.terminal.commands;

import com.server.auditor.ssh.client.models.SnippetItem;

public interface SnippetSelectListener {
    void onSnippetSelected(SnippetItem snippet);
}
