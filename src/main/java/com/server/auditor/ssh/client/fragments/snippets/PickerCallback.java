/*
 * Forwards a snippet picker's outcome to the fragment's startSnippetProcessing, along with the
 * snippet that was chosen when the picker was opened.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;

class PickerCallback implements SnippetExecutionFragment.SnippetSelectionListener {
    final BaseSnippetFragment fragment;
    final SnippetExecutionFragment picker;
    final SnippetItem snippet;

    PickerCallback(BaseSnippetFragment fragment, SnippetExecutionFragment picker, SnippetItem snippet) {
        this.fragment = fragment;
        this.picker = picker;
        this.snippet = snippet;
    }

    @Override
    public void onRunRequested(boolean isBroadcast, ArrayList<Integer> connectionIds) {
        // Each callback detaches itself from the picker before forwarding. A run passes the
        // broadcast flag and connection ids with a null fourth argument.
        picker.setSelectionListener(null);
        fragment.startSnippetProcessing(snippet, isBroadcast, connectionIds, null);
    }

    @Override
    public void onSelectionChanged(ArrayList<Integer> ids) {
        picker.setSelectionListener(null);
        // A selection change passes false and null, and puts the ids in the fourth slot instead.
        fragment.startSnippetProcessing(snippet, false, null, ids);
    }
}
