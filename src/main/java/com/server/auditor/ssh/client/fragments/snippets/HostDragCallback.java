/*
 * Gives an ItemTouchHelper drag-only behaviour for a RecyclerView. Rows move up and down, and
 * swiping and long-press dragging are off. Each accepted move is passed to the ItemMoveCallback
 * given at construction as a pair of adapter positions. While a row is dragged it is raised by the
 * drag_elevation dimension, and clearView sets it back to zero.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.core.view.ViewCompat;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class HostDragCallback extends ItemTouchHelper.Callback {
    private final ItemMoveCallback callback;

    HostDragCallback(ItemMoveCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Elevation is raised only when a drag starts; clearView resets it to 0, and the two
        // together keep idle rows flat.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            ViewCompat.setElevation(viewHolder.itemView, viewHolder.itemView.getResources().getDimension(R.dimen.drag_elevation));
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ViewCompat.setElevation(viewHolder.itemView, 0.0f);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long press off, a drag begins only when other code calls startDrag on the
        // ItemTouchHelper.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A holder being removed or not yet laid out reports NO_POSITION; such moves are refused
        // rather than forwarded as -1.
        if (from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION) {
            return callback.onItemMove(from, to);
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag up and down, no swipe
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }
}
