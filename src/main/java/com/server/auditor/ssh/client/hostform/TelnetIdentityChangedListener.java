/*
 * Forwards identity changes from the Telnet identity editor into the form's properties. Those
 * properties must be non-null whenever the editor reports a change, and applyConfig creates them.
 */
package com.server.auditor.ssh.client.hostform;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

class TelnetIdentityChangedListener implements IdentityEditorLayout.IdentityChangedListener {

    final TelnetHostEditor form;

    TelnetIdentityChangedListener(TelnetHostEditor telnetForm) {
        this.form = telnetForm;
    }

    @Override
    public void onIdentityChanged(Identity identity) {
        form.properties.setIdentity(identity);
    }
}
