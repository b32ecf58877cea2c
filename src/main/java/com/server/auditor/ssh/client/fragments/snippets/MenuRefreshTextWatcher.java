/*
 * Asks the hosting activity to rebuild its options menu on every text change, so
 * onCreateOptionsMenu runs again against the current text.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class MenuRefreshTextWatcher extends SimpleTextWatcher {
    final SnippetEditFragment fragment;

    MenuRefreshTextWatcher(SnippetEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
        fragment.getActivity().invalidateOptionsMenu();
    }
}
