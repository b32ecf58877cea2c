/*
 * Handles a pick from the key picker. It resolves the picked item's local id, loads the SSH key
 * row with that id and passes it to the editor's setSshKeyValue with an empty title. The back
 * stack is popped in every case, so the picker closes and the editor stays unchanged when no key
 * row is found.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.appearance.IdentityPickerFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Identity;

class SshKeySelectionHandler implements IdentityPickerFragment.PickListener<Object> {

    final IdentityEditorLayout editor;

    SshKeySelectionHandler(IdentityEditorLayout layout) {
        editor = layout;
    }

    @Override
    public void onItemPicked(Object obj) {
        // -1 is looked up when the object is neither an SshKeyInfo nor an Identity; an Identity's
        // id is used here as a key id.
        long id = -1L;
        if (obj instanceof SshKeyInfo) {
            id = ((SshKeyInfo) obj).getId();
        } else if (obj instanceof Identity) {
            id = ((Identity) obj).getId();
        }

        SshKeyDBModel sshKeyDbModel = AdapterRegistry.getInstance().getSshKeyDbAdapter()
                .getItemByLocalId(id);

        if (sshKeyDbModel != null) {
            editor.setSshKeyValue(sshKeyDbModel, false, true, "");
        }
        editor.fragmentManager.popBackStack();
    }
}
