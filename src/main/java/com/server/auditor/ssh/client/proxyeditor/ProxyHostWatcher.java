/*
 * Calls invalidateOptionsMenu on each text change in the host or port field it is attached to, so
 * the activity rebuilds its options menu as the user types.
 */
package com.server.auditor.ssh.client.proxyeditor;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class ProxyHostWatcher extends SimpleTextWatcher {
    final ProxyEditFragment fragment;

    ProxyHostWatcher(ProxyEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.getActivity().invalidateOptionsMenu();
    }
}
