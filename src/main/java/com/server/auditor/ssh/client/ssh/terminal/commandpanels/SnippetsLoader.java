/*
 * Caches the last loaded snippet list so a restarted loader hands it back at once, loading again
 * only when nothing is cached or the content changed; subclasses supply loadInBackground.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import android.content.Context;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

abstract class SnippetsLoader extends androidx.loader.content.AsyncTaskLoader<List<SnippetItem>> {

    private List<SnippetItem> snippets;

    SnippetsLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(List<SnippetItem> data) {
        // Results arriving after a reset are dropped; while stopped they are stored but not
        // delivered.
        if (isReset()) {
            return;
        }

        snippets = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        // A reset cancels any running load before dropping the cache.
        onStopLoading();
        // Drop the stored result
        if (snippets != null) {
            snippets = null;
        }
    }

    @Override
    protected void onStartLoading() {
        // Immediately deliver stored result
        if (snippets != null) {
            deliverResult(snippets);
        }

        if (takeContentChanged() || snippets == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
