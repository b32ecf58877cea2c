package com.server.auditor.ssh.client.layout.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * On tablets, resizes the content frame after each layout of the root; the new size is posted, as
 * layout parameters can't change during a layout pass.
 */
class TabletLayoutChangeListener implements View.OnLayoutChangeListener {
    final View root;
    final ViewGroup frame;

    TabletLayoutChangeListener(View root, ViewGroup frame) {
        this.root = root;
        this.frame = frame;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft) {
            root.post(new ColoredBackgroundWidthUpdater(this));
        }
    }
}
