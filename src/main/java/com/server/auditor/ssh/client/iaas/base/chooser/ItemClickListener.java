/*
 * Passes a tap on a row's body to onItemClick with the holder's position at tap time and a
 * flip-animation callback built from the row's icon and check views; taps with no listener or no
 * adapter position are ignored.
 */
package com.server.auditor.ssh.client.iaas.base.chooser;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;

class ItemClickListener implements View.OnClickListener {
    final ChooserAdapter.ItemViewHolder holder;
    final GroupItemCallback listener;

    ItemClickListener(ChooserAdapter.ItemViewHolder holder, GroupItemCallback listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int mPosition = holder.getAdapterPosition();
        if (listener != null && mPosition != RecyclerView.NO_POSITION) {
            listener.onItemClick(mPosition, holder.createToggleAnimation(holder.iconView,
                    holder.checkView));
        }
    }
}
