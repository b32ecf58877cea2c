package com.server.auditor.ssh.client.layout;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Makes full-width rows for negative view types in the responsive host grid.
 */
class HostSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final ResponsiveGridHelper owner;
    final int spanCount;

    HostSpanSizeLookup(ResponsiveGridHelper owner, int spanCount) {
        this.owner = owner;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        //border case
        if (owner.recyclerView != null && owner.recyclerView.getAdapter() != null && owner.recyclerView.getAdapter().getItemCount() > position) {
            //items with a negative view type take the whole row, all others have size 1
            return owner.recyclerView.getAdapter().getItemViewType(position) < 0 ? spanCount : 1;
        }
        // Returned for positions past the adapter's item count or when no adapter is attached.
        return 0;
    }
}
