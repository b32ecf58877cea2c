/*
 * Callback the groups adapter calls with the holder whose row should start dragging.
 */
package com.server.auditor.ssh.client.shortcuts;

import androidx.recyclerview.widget.RecyclerView;

interface DragStartCallback {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
