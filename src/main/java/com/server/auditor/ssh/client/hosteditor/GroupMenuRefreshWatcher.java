package com.server.auditor.ssh.client.hosteditor;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

/**
 * Refreshes the options menu on each alias keystroke, so the save icon's alpha follows
 * isHostnameEmpty.
 */
class GroupMenuRefreshWatcher extends SimpleTextWatcher {

    final GroupEditorFragment fragment;

    GroupMenuRefreshWatcher(GroupEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.getActivity().invalidateOptionsMenu();
    }
}
