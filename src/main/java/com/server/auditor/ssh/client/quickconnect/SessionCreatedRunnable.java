/*
 * Hands the connection of a SessionCreatedEvent to the fragment's listener; onSessionCreated posts
 * it to the UI thread, and it does nothing while no listener is set.
 */
package com.server.auditor.ssh.client.quickconnect;

import com.server.auditor.ssh.client.ui.events.SessionCreatedEvent;

class SessionCreatedRunnable implements Runnable {
    final QuickConnectFragment fragment;
    final SessionCreatedEvent event;

    SessionCreatedRunnable(QuickConnectFragment quickConnectFragment, SessionCreatedEvent sessionCreatedEvent) {
        this.fragment = quickConnectFragment;
        this.event = sessionCreatedEvent;
    }
    @Override
    public void run() {
        if (fragment.connectionListener != null) {
            fragment.connectionListener.onSessionReady(event.connection);
        }
    }
}
