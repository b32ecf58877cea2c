/*
 * Entry point for toolbar tinting. It builds one SRC_ATOP filter from the text color and posts a
 * ToolbarTintTask, so the tinting runs on the UI thread after messages already queued for the
 * toolbar.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarTinter {
    public static void tintToolbar(Toolbar toolbar, int textColor) {
        final PorterDuffColorFilter colorFilter
                = new PorterDuffColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);

        toolbar.post(new ToolbarTintTask(toolbar, textColor, colorFilter));
    }
}
