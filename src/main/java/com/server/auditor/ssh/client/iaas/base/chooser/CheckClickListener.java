/*
 * Relays a tap on a row's check area to onItemCheck and passes a listener that flips the row
 * between its icon and check views.
 */
package com.server.auditor.ssh.client.iaas.base.chooser;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;

/**
 * Sends taps on the check area to onItemCheck with the holder's current adapter position.
 */
class CheckClickListener implements View.OnClickListener {
    final ChooserAdapter.ItemViewHolder holder;
    final GroupItemCallback listener;

    CheckClickListener(ChooserAdapter.ItemViewHolder holder, GroupItemCallback listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The position is read at tap time. Taps are dropped when the row has no adapter position
        // or when there is no listener.
        int mPosition = holder.getAdapterPosition();
        if (listener != null && mPosition != RecyclerView.NO_POSITION) {
            listener.onItemCheck(mPosition, holder.createToggleAnimation(holder.iconView,
                    holder.checkView));
        }
    }
}
