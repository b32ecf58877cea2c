/*
 * Makes the activity rebuild its options menu on every change to the username field of
 * IdentityEditFragment.
 */
package com.server.auditor.ssh.client.identities;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class UsernameTextWatcher extends SimpleTextWatcher {

    final IdentityEditFragment fragment;

    UsernameTextWatcher(IdentityEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.getActivity().invalidateOptionsMenu();
    }
}
