/*
 * Reacts to a connection picked in the terminal quick-connect panel. It fires the side panel
 * manager's click listener, if one is set, with a null view. Half a second later it runs a
 * ConnectSessionTask that announces the session at the chosen index; onSessionReady does nothing.
 */
package com.server.auditor.ssh.client.ssh.terminal.quickconnect;

import android.os.Handler;
import android.view.View;

import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.ssh.terminal.sidepanel.SidePanelManager;

class TerminalConnectionListener implements QuickConnectFragment.ConnectionListener {
    final QuickConnectPageFactory factory;
    final SidePanelManager tab;

    TerminalConnectionListener(QuickConnectPageFactory factory, SidePanelManager tab) {
        this.factory = factory;
        this.tab = tab;
    }

    @Override
    public void onConnectionSelected(int index, final Connection connection) {
        View.OnClickListener listener = tab.getClickListener();

        if (listener != null) {
            listener.onClick(null);
        }

        // A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(
                new ConnectSessionTask(this, connection, index),
                500);
    }

    @Override
    public void onSessionReady(Connection connection) {

    }

}
