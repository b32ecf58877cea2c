/*
 * Drag-start callback for the groups list: it has the fragment show its add button, then hands the
 * holder to the fragment's ItemTouchHelper to begin the drag.
 */
package com.server.auditor.ssh.client.shortcuts;

import androidx.recyclerview.widget.RecyclerView;

class FragmentDragListener
implements DragStartCallback {
    final ShortcutsFragment fragment;

    FragmentDragListener(ShortcutsFragment shortcutsFragment) {
        this.fragment = shortcutsFragment;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        this.fragment.showAddButton();
        this.fragment.itemTouchHelper.startDrag(viewHolder);
    }
}
