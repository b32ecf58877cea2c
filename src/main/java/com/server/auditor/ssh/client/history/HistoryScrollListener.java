/*
 * Pages history in through sync as the user scrolls. It does nothing while the fragment's hasMore
 * is false. Otherwise it starts a history sync at the given offset, turns on the adapter's loading
 * footer and schedules a redraw. It always returns true.
 */
package com.server.auditor.ssh.client.history;

import androidx.recyclerview.widget.GridLayoutManager;

import com.server.auditor.ssh.client.app.AdapterRegistry;

import timber.log.Timber;

class HistoryScrollListener extends EndlessScrollListener {

    final HistoryFragment fragment;

    HistoryScrollListener(HistoryFragment fragment, GridLayoutManager layoutManager) {
        super(layoutManager);
        this.fragment = fragment;
    }

    @Override
    public boolean onLoadMore(int offset) {
        if (!fragment.hasMore) {
            Timber.d("not has next", new Object[0]);
            return true;
        }

        Timber.d("onLoadMore with offset %d", offset);
        AdapterRegistry.getInstance().getSyncServiceHelper().startHistorySync(null, offset);
        fragment.historyAdapter.setLoading(true);
        // Posted rather than called directly, so the adapter is not notified from inside the
        // scroll callback.
        fragment.recyclerView.post(() -> fragment.historyAdapter.notifyDataSetChanged());
        return true;
    }
}
