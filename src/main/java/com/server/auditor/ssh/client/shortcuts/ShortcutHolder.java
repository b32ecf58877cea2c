/*
 * A RecyclerView view holder for shortcut items that adds no fields or behaviour of its own.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ShortcutHolder
extends RecyclerView.ViewHolder {
    public ShortcutHolder(View view) {
        super(view);
    }
}
