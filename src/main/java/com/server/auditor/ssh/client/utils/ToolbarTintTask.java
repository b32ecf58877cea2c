/*
 * Tints a toolbar's title text, image buttons and action menu icons, running on the UI thread
 * after being posted by ToolbarTinter. The toolbar's direct children are walked once. Compound
 * drawables of menu items are tinted later through separately posted tasks that reuse this task's
 * color filter.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.server.auditor.ssh.client.R;

import logging.core.Logger;

final class ToolbarTintTask implements Runnable {
    final Toolbar toolbar;
    final int textColor;
    final PorterDuffColorFilter colorFilter;

    ToolbarTintTask(Toolbar toolbar, int textColor, PorterDuffColorFilter colorFilter) {
        this.toolbar = toolbar;
        this.textColor = textColor;
        this.colorFilter = colorFilter;
    }

    @Override
    public void run() {
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            final View v = this.toolbar.getChildAt(i);

            // Text children, such as the title and subtitle, get the text color.
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(textColor);
            }

            if (v instanceof ImageButton) {
                Drawable drawable = ((ImageButton) v).getDrawable();
                // A child image button's drawable, such as the navigation icon, gets the shared
                // color filter.
                drawable.setColorFilter(colorFilter);
            }

            if (v instanceof ActionMenuView) {
                for (int j = 0; j < ((ActionMenuView) v).getChildCount(); j++) {
                    final View innerView = ((ActionMenuView) v).getChildAt(j);

                    Logger.log("--- innerView: %s", innerView.toString());

                    // The unsynced-data item is left with its own colors, matching
                    // ThemeHelper.tintMenu.
                    if (innerView.getId() == R.id.unsynced_data) {
                        continue;
                    }

                    if (innerView instanceof ActionMenuItemView) {
                        ActionMenuItemView item = (ActionMenuItemView) innerView;
                        int drawablesCount = item.getCompoundDrawables().length;
                        for (int k = 0; k < drawablesCount; k++) {
                            if (item.getCompoundDrawables()[k] != null) {
                                // Each non-null compound drawable gets its own task posted to the
                                // item view, so the tint is applied in a later pass of the message
                                // loop, not during this walk.
                                innerView.post(new CompoundDrawableTintTask(this, innerView, k));
                            }
                        }
                    }
                }
            }
        }

        // Asks the toolbar to refresh its drawable state after its children have been changed.
        toolbar.refreshDrawableState();
    }
}
