/*
 * Reacts to configuration changes by forcing a relayout of the popup menu, but only while its
 * panel reports both landscape and tablet. Other changes are ignored, and low-memory callbacks do
 * nothing.
 */
package com.server.auditor.ssh.client.ssh.terminal.contextmenu;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

class ConfigurationListener
    implements ComponentCallbacks
{

    final TerminalPopupMenu owner;

    ConfigurationListener(TerminalPopupMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration)
    {
        if (owner.popupPanel.isLandscape() && owner.popupPanel.isTablet())
        {
            owner.relayoutPending = true;
            owner.relayout();
        }
    }

    @Override
    public void onLowMemory() {

    }
}
