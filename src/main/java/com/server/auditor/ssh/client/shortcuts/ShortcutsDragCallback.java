/*
 * ItemTouchHelper callback for reordering shortcut groups by vertical drag only. Moves are
 * forwarded to the adapter as source and target positions, and the dragged row is raised while
 * held. On release its elevation is reset and its final position is handed to the PositionSaver to
 * persist.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

import androidx.core.view.ViewCompat;

public class ShortcutsDragCallback extends ItemTouchHelper.Callback {

    private final ItemMoveCallback adapter;
    private ShortcutsFragment.PositionSaver mPositionSaver;

    ShortcutsDragCallback(ItemMoveCallback dragListener, ShortcutsFragment.PositionSaver positionSaver) {
        adapter = dragListener;
        mPositionSaver = positionSaver;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down are allowed for dragging; zero swipe flags mean rows cannot be swiped away.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int sourcePosition = source.getAdapterPosition();
        int targetPosition = target.getAdapterPosition();
        // A holder without a current adapter position reports NO_POSITION; the move is then
        // refused by returning false and the rows stay put.
        if (sourcePosition != RecyclerView.NO_POSITION && targetPosition != RecyclerView.NO_POSITION) {
            adapter.onItemMove(sourcePosition, targetPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            View view = viewHolder.itemView;
            ViewCompat.setElevation(view, view.getResources().getDimension(R.dimen.drag_elevation));
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ViewCompat.setElevation(viewHolder.itemView, 0f);
        int position = viewHolder.getAdapterPosition();
        // The saver may be null, in which case the new order is not persisted.
        if (mPositionSaver != null && position != RecyclerView.NO_POSITION) {
            mPositionSaver.savePosition(position);
        }
    }

}
