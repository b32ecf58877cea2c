/*
 * Builds the quick-connect side panel: a TerminalQuickConnectFragment flagged through its
 * arguments to show without a background, wired to a TerminalConnectionListener that holds this
 * factory and the side panel manager it was created for.
 */
package com.server.auditor.ssh.client.ssh.terminal.quickconnect;

import android.os.Bundle;

import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.ssh.terminal.commands.PanelFactory;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;

public class QuickConnectPageFactory implements PanelFactory {

    @Override
    public CommandsPanel createPanel(SidePanelManager tab) {
        TerminalQuickConnectFragment fragment = new TerminalQuickConnectFragment();
        Bundle args = new Bundle();
        args.putBoolean("without_bg", true);
        fragment.setArguments(args);
        fragment.setConnectionListener(new TerminalConnectionListener(this, tab));
        return fragment;
    }

}
