/*
 * Sends identity changes from the editor into the fragment. They go onto the proxy being edited,
 * or for a new proxy into the fragment's identity field, which fillForm shows again.
 */
package com.server.auditor.ssh.client.proxyeditor;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

class IdentityChangeListener implements IdentityEditorLayout.IdentityChangedListener {
    final ProxyEditFragment fragment;

    IdentityChangeListener(ProxyEditFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onIdentityChanged(Identity identity) {
        if (fragment.proxy != null) {
            fragment.proxy.setIdentity(identity);

        } else {
            fragment.identity = identity;
        }
    }
}
