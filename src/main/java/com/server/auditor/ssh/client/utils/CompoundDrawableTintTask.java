/*
 * Applies a toolbar task's shared color filter to one compound drawable of an action menu item.
 * ToolbarTintTask posts one of these to the item view for each non-null drawable slot.
 */
package com.server.auditor.ssh.client.utils;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

class CompoundDrawableTintTask implements Runnable {
    final ToolbarTintTask toolbarTask;
    final View view;
    final int drawableIndex;

    /**
     * The index is the drawable's slot in getCompoundDrawables(). The slot is read again when
     * run() executes, not captured now.
     */
    CompoundDrawableTintTask(ToolbarTintTask toolbarTask, View view, int i) {
        this.toolbarTask = toolbarTask;
        this.view = view;
        this.drawableIndex = i;
    }

    @Override
    public void run() {
        ((ActionMenuItemView) this.view).getCompoundDrawables()[this.drawableIndex]
                .setColorFilter(this.toolbarTask.colorFilter);
    }
}
