/*
 * Forwards a click on an identity row to the adapter's selection listener, passing the row's
 * current adapter position.
 */
package com.server.auditor.ssh.client.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class IdentityClickListener implements View.OnClickListener {
    final IdentityListAdapter adapter;
    final IdentityListAdapter.IdentityViewHolder holder;

    IdentityClickListener(IdentityListAdapter adapter,
                          IdentityListAdapter.IdentityViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time, not at bind time, so it stays correct after items
        // move; NO_POSITION during pending layout or removal is ignored.
        int position = holder.getAdapterPosition();
        if (adapter.listener != null && position != RecyclerView.NO_POSITION) {
            adapter.listener.onItemSelected(position);
        }
    }
}
