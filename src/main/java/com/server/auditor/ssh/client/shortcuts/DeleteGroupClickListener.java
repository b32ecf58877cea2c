/*
 * Click handler for a group row's delete button that reports the row's current adapter position to
 * the adapter's positionListener.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

class DeleteGroupClickListener
implements View.OnClickListener {
    final ShortcutGroupsAdapter adapter;
    final ShortcutGroupsAdapter.GroupViewHolder holder;

    DeleteGroupClickListener(ShortcutGroupsAdapter adapter, ShortcutGroupsAdapter.GroupViewHolder groupViewHolder) {
        this.adapter = adapter;
        this.holder = groupViewHolder;
    }

    @Override
    public void onClick(View view) {
        if (this.adapter.positionListener != null) {
            // The position is read at click time, not bind time, so it stays right after rows
            // move; -1 (RecyclerView.NO_POSITION) means the row has no position now, and nothing
            // is reported.
            int position = this.holder.getAdapterPosition();
            if (position != -1) {
                this.adapter.positionListener.onPositionChanged(position);
            }
        }
    }
}
