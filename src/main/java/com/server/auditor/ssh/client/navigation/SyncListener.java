/*
 * Relays port-forwarding rule events to the activity held by the fragment callbacks. A data change
 * refreshes the navigation badges and then reloads the rules list. An error shows its message as a
 * short toast over the activity.
 */
package com.server.auditor.ssh.client.navigation;

import android.widget.Toast;

import com.server.auditor.ssh.client.portforwarding.PortForwardingRulePresenter;

class SyncListener implements PortForwardingRulePresenter.PortForwardingCallback {
    final SshNavigationDrawerActivity.FragmentCallbacks owner;

    SyncListener(SshNavigationDrawerActivity.FragmentCallbacks owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChanged() {
        // Badges are refreshed before the list reload, and both read from the same activity
        // instance.
        owner.activity.updateNavBadges();
        owner.activity.pfRulesFragment.reloadRules();
    }

    @Override
    public void onError(String message) {
        Toast.makeText(
                owner.activity,
                message,
                Toast.LENGTH_SHORT
        ).show();
    }
}
