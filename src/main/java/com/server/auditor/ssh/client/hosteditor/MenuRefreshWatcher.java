/*
 * Rebuilds the host fragment's options menu on each text change, so menu icons follow the field's
 * contents.
 */
package com.server.auditor.ssh.client.hosteditor;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class MenuRefreshWatcher extends SimpleTextWatcher {

    final HostBaseFragment fragment;

    MenuRefreshWatcher(HostBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.getActivity().invalidateOptionsMenu();
    }
}
