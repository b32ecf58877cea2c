/*
 * Touch handler on a group row's drag anchor that asks the adapter's dragListener to start
 * dragging that row as soon as a finger goes down.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.MotionEvent;
import android.view.View;

class DragTouchListener
implements View.OnTouchListener {
    final ShortcutGroupsAdapter adapter;
    final ShortcutGroupsAdapter.GroupViewHolder holder;

    DragTouchListener(ShortcutGroupsAdapter adapter, ShortcutGroupsAdapter.GroupViewHolder groupViewHolder) {
        this.adapter = adapter;
        this.holder = groupViewHolder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // 0 is MotionEvent.ACTION_DOWN, so the drag starts on first touch with no long press
        // needed.
        if (motionEvent.getActionMasked() == 0 && this.adapter.dragListener != null) {
            this.adapter.dragListener.onStartDrag(this.holder);
        }
        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // runs.
        return false;
    }
}
