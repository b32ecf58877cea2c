/*
 * Each showMenu call builds a new PopupMenu anchored at the view, inflates the menu resource into
 * it, attaches the listener and shows it. Nothing is kept between calls except the context.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * Shows a menu resource as a popup at a view.
 */
public class PopupMenuHelper {

    private final Context context;

    public PopupMenuHelper(Context context) {
        this.context = context;
    }

    public void showMenu(int menuResId, View anchor, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.inflate(menuResId);
        menu.setOnMenuItemClickListener(listener);
        menu.show();
    }
}
