package com.server.auditor.ssh.client.ssh.terminal.commands;

import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;

/**
 * Builds one kind of side panel for the session the manager holds.
 */
public interface PanelFactory {
    CommandsPanel createPanel(SidePanelManager manager);
}
