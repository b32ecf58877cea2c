/*
 * Holds one command row's view; the adapter fills title and checkBox right after construction, in
 * onCreateViewHolder.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class CommandViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    CheckBox checkBox;

    CommandViewHolder(View itemView) {
        super(itemView);
    }

}
