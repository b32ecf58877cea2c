/*
 * Builds the commands panel for the session a side panel manager points to, wiring its click and
 * long-click listeners to send the chosen snippet into that session's terminal. The execution
 * preference written by CommandsFragment's switch decides whether a newline follows the script.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import android.content.SharedPreferences;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.commands.CommandsPanel;
import com.server.auditor.ssh.client.ssh.terminal.commands.PanelFactory;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;

import terminal.session.TerminalSession;

public class SnippetsPanelFactory implements PanelFactory {

    public CommandsPanel createPanel(SidePanelManager manager) {
        TerminalSession terminalSession = SessionManager.getInstance().getTerminalSession(manager.getSessionId());
        ActiveConnection activeConnection = SessionManager.getInstance().getActiveConnection(manager.getSessionId());

        CommandsFragment commandsFragment = new CommandsFragment();
        // History and connection type are set only when a terminal session exists for the id.
        if (terminalSession != null) {
            commandsFragment.setHistory(activeConnection.getHistoryCommands());
            commandsFragment.setConnectionType(manager.getConnection().getType());
        }

        commandsFragment.setClickListener(snippetItem -> executeSnippet(snippetItem, manager));
        commandsFragment.setLongClickListener(snippetItem -> executeSnippet(snippetItem, manager));

        return commandsFragment;
    }

    private void executeSnippet(SnippetItem snippetItem, SidePanelManager manager) {
        if (snippetItem == null) {
            return;
        }

        TerminalSession terminalSession = SessionManager.getInstance().getTerminalSession(manager.getSessionId());
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();

        if (terminalSession != null) {
            if (preferences.getBoolean("key_sidepanel_command_execute", true)) {
                // With the preference on, a newline is appended, e.g. "ls -la" is sent as "ls
                // -la\n"; with it off, the script is only typed.
                terminalSession.sendText(snippetItem.getScript() + "\n");
            } else {
                terminalSession.sendText(snippetItem.getScript());
            }
        }

        // Runs even when no session is found; only a null snippet returns before this.
        manager.getClickListener().onClick(null);
    }
}
