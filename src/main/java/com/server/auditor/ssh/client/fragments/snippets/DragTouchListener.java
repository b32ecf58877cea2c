/*
 * Touch listener for a rule row's drag handle. As soon as a finger goes down on the handle, it
 * asks the adapter's drag listener to start dragging that row.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.MotionEvent;
import android.view.View;

class DragTouchListener implements View.OnTouchListener {
    final PortKnockingAdapter adapter;
    final PortKnockingAdapter.EditableRuleViewHolder holder;

    DragTouchListener(PortKnockingAdapter adapter, PortKnockingAdapter.EditableRuleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (adapter.dragStartListener != null) {
                adapter.dragStartListener.startDrag(holder);
            }
        }

        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs after the drag request.
        return false;
    }
}
