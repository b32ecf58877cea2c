/*
 * Listens for quick-connect events for SshNavigationDrawerActivity's FragmentNavigator: a
 * selection is ignored, and once a session is ready the quick-connect screen is popped off the
 * back stack.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.models.connections.Connection;

class ConnectionCloseListener implements QuickConnectFragment.ConnectionListener {

    final SshNavigationDrawerActivity.FragmentNavigator host;

    @Override
    public void onConnectionSelected(int connectionType, Connection connection) {
        // Do nothing
    }

    @Override
    public void onSessionReady(Connection connection) {
        final Fragment currentFragment = host.activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Pops only when QuickConnectFragment is the fragment in content_frame, so any other
        // screen shown there is left in place.
        if (currentFragment instanceof QuickConnectFragment) {
            try {
                host.activity.getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
                host.activity.quickConnectPending = true;
            }
        }
    }

    ConnectionCloseListener(SshNavigationDrawerActivity.FragmentNavigator host) {
        this.host = host;
    }

}
