package com.server.auditor.ssh.client.fragments.snippets;

import a.g.h.v;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

/**
 * Allows vertical drag reordering without swipe. Moves are reported to ItemMoveCallback.
 */
public class HostDragCallback extends ItemTouchHelper.Callback {
    private final ItemMoveCallback callback;

    HostDragCallback(ItemMoveCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // R.dimen.drag_elevation is applied only in drag state; the clear callback passes 0
            // for the same view.
            v.l(viewHolder.itemView, viewHolder.itemView.getResources().getDimension(R.dimen.drag_elevation));
        }
        super.a(viewHolder, actionState);
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.a(recyclerView, viewHolder);
        v.l(viewHolder.itemView, 0.0f);
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int from = source.f();
        int to = target.f();
        // Adapter positions can be NO_POSITION during layout changes; the move is refused then.
        if (from != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION) {
            return callback.onItemMove(from, to);
        }
        return false;
    }

    @Override
    public void b(RecyclerView.ViewHolder viewHolder, int swipeDir) {
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // drag up and down, no swipe
        return ItemTouchHelper.Callback.d(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }
}
