package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import android.content.Context;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

/**
 * Caching loader: it keeps the last result and redelivers it when loading restarts.
 */
class SnippetsLoader extends a.k.b.a_2<List<SnippetItem>> {

    private List<SnippetItem> snippets;

    SnippetsLoader(Context context) {
        super(context);
    }

    @Override
    public void b(List<SnippetItem> data) {
        // Results that arrive after a reset are dropped.
        if (i()) {
            return;
        }

        snippets = data;
        // The result is stored always but delivered only while the loader is started.
        if (j()) {
            super.b(data);
        }
    }

    @Override
    protected void o() {
        q();
        // Drop the stored result
        if (snippets != null) {
            snippets = null;
        }
    }

    @Override
    protected void p() {
        // Immediately deliver stored result
        if (snippets != null) {
            b(snippets);
        }

        // A new load runs when content changed or nothing has been cached yet.
        if (v() || snippets == null) {
            f();
        }
    }

    @Override
    protected void q() {
        c();
    }
}
