/*
 * Watches scrolling in a grid and calls onLoadMore when the last visible row comes within
 * visibleThreshold of the end. The offset passed is the size of the last-connection cache
 * adapter's full list. The loading flag blocks repeat requests until the item count grows or
 * stopLoading is called.
 */
package com.server.auditor.ssh.client.history;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.app.AdapterRegistry;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 5;
    private int previousTotal = 0;
    private volatile boolean loading = true;

    private GridLayoutManager layoutManager;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void stopLoading() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // A shrinking count means the list was replaced. At zero, loading is set so the next
        // growth is treated as the answer to a request.
        if (totalItemCount < previousTotal) {
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // For example, with 20 items, the last visible at 16 and threshold 5, 16 + 5 = 21 > 20, so
        // more are requested.
        if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
            loading = true;
            onLoadMore(AdapterRegistry.getInstance().getLastConnectionCacheDbAdapter().getFullItemsList().size());
            previousTotal = layoutManager.getItemCount();
        }
    }

    public abstract boolean onLoadMore(int offset);
}
