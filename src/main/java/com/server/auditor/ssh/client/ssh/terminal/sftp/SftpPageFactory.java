/*
 * Builds the SFTP side panel: a new SftpTerminalFragment given the connection read from the side
 * panel manager at creation time, returned as the CommandsPanel.
 */
package com.server.auditor.ssh.client.ssh.terminal.sftp;

import com.server.auditor.ssh.client.sftp.fragments.SftpTerminalFragment;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.ssh.terminal.commands.PanelFactory;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;

public class SftpPageFactory implements PanelFactory {
    @Override
    public CommandsPanel createPanel(SidePanelManager tab) {
        SftpTerminalFragment fragment = new SftpTerminalFragment();
        fragment.setConnection(tab.getConnection());
        return fragment;
    }
}
