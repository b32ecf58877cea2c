/*
 * Reacts to the agent-forwarding checkbox. The first change after the layout clears
 * suppressListener is swallowed and re-arms the flag. Later changes mark the config as the user's
 * own and refresh the inherited label.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.widget.CompoundButton;

class AgentForwardingCheckListener implements CompoundButton.OnCheckedChangeListener {
    final AgentForwardingEditorLayout layout;

    AgentForwardingCheckListener(AgentForwardingEditorLayout agentForwardingEditorLayout) {
        layout = agentForwardingEditorLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!layout.suppressListener) {
            layout.suppressListener = true;
            return;
        }
        layout.isOwnConfig = true;
        layout.setInheritedLayoutVisibility(isChecked);
    }
}
