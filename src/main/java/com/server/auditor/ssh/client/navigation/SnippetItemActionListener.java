/*
 * Turns list selection callbacks into editor navigation on the drawer activity, looking each item
 * up by its local id.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SelectionHandler;

class SnippetItemActionListener extends SelectionHandler {
    final SshNavigationDrawerActivity activity;

    SnippetItemActionListener(SshNavigationDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onHostSelected(long id) {
        // Selection opens the port knocking editor with the matching port knocking record.
        PortKnockingDBModel model = (PortKnockingDBModel) activity.portKnockingDbAdapter.getItemByLocalId(id);
        activity.fragmentNavigator.openPortKnockingEditor(model);
    }

    @Override
    public void onHostDeselected(long id) {
        // Deselection opens the snippet editor with the matching snippet record.
        SnippetDBModel model = (SnippetDBModel) activity.snippetDbAdapter.getItemByLocalId(id);
        activity.fragmentNavigator.openSnippetEditor(model);
    }
}
