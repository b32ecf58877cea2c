package com.server.auditor.ssh.client.ssh.terminal.commands;

/**
 * Marker type for panel factories; it declares no methods of its own.
 */
public interface PanelFactory {
}
