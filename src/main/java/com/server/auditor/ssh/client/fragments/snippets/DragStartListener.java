/*
 * Callback asking the owner to start dragging the given row holder.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import androidx.recyclerview.widget.RecyclerView;

interface DragStartListener {
    void startDrag(RecyclerView.ViewHolder holder);
}
