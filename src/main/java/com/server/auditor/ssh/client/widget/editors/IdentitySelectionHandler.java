/*
 * Handles a pick from the identity picker. It resolves the picked item's local id, loads the
 * identity row with that id and, if the row links one, its SSH key row. It then builds an Identity
 * from them and hands it to the editor. The back stack is popped in every case, so the picker
 * closes even when no identity row is found and the editor is left unchanged.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.appearance.IdentityPickerFragment;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.models.Identity;

class IdentitySelectionHandler implements IdentityPickerFragment.PickListener<Object> {

    final IdentityEditorLayout editor;

    IdentitySelectionHandler(IdentityEditorLayout layout) {
        editor = layout;
    }

    @Override
    public void onItemPicked(Object obj) {
        // -1 is the id looked up when the picked object is neither an SshKeyInfo nor an Identity.
        long id = -1L;
        if (obj instanceof SshKeyInfo) {
            id = ((SshKeyInfo) obj).getId();
        } else if (obj instanceof Identity) {
            id = ((Identity) obj).getId();
        }
        Identity identity = null;
        IdentityDBModel identityDbModel = AdapterRegistry.getInstance().getIdentityDbAdapter()
                .getItemByLocalId(id);
        if (identityDbModel != null) {
            SshKeyDBModel sshKeyDbModel = null;
            // Only an identity linked to a key loads one; otherwise the Identity is built with a
            // null key model.
            if (identityDbModel.getSshKeyId() != null) {
                sshKeyDbModel = AdapterRegistry.getInstance().getSshKeyDbAdapter()
                        .getItemByLocalId(identityDbModel.getSshKeyId());
            }
            identity = new Identity(identityDbModel.getTitle(),
                    identityDbModel.getUsername(),
                    identityDbModel.getPassword(),
                    sshKeyDbModel, identityDbModel.getIdInDatabase(), true);

            editor.setIdentity(identity, false, true);
        }
        editor.fragmentManager.popBackStack();
    }
}
