package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.events;

/**
 * Posted when the keyboard-shortcut editor opens.
 */
public class ShortcutsOpenedEvent {
}
