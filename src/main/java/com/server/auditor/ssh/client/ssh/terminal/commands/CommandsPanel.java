package com.server.auditor.ssh.client.ssh.terminal.commands;

import com.server.auditor.ssh.client.contracts.ActionModeCallback;
import com.server.auditor.ssh.client.contracts.Countable;

/**
 * Represents a commands panel in terminal side panel.
 */
public interface CommandsPanel extends Countable, ActionModeCallback {
}
