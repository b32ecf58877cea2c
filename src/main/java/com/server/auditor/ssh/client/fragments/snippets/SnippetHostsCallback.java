/*
 * Receives the picker's chosen links, copies them into the snippet editor's selectedHosts list in
 * place, refreshes the hosts summary and pops the back stack to close the picker.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

import java.util.List;

class SnippetHostsCallback implements SnippetEditFragment.SnippetHostsListener {
    final SnippetEditFragment fragment;

    SnippetHostsCallback(SnippetEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onHostsChanged(List<SnippetHostDBModel> hosts) {
        fragment.selectedHosts.clear();
        fragment.selectedHosts.addAll(hosts);
        fragment.updateHostsSummary();
        fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
