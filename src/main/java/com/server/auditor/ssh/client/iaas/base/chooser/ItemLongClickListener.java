/*
 * Passes a long press on a row's body to onItemLongClick with the holder's current position and a
 * flip-animation callback for its icon and check views.
 */
package com.server.auditor.ssh.client.iaas.base.chooser;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;

class ItemLongClickListener implements View.OnLongClickListener {
    final ChooserAdapter.ItemViewHolder holder;
    final GroupItemCallback listener;

    ItemLongClickListener(ChooserAdapter.ItemViewHolder holder, GroupItemCallback listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        int mPosition = holder.getAdapterPosition();
        if (listener != null && mPosition != RecyclerView.NO_POSITION) {
            return listener.onItemLongClick(mPosition, holder.createToggleAnimation(holder.iconView,
                    holder.checkView));
        }
        // Returning false leaves the long press unconsumed when there is no listener or the row
        // has no adapter position.
        return false;
    }
}
