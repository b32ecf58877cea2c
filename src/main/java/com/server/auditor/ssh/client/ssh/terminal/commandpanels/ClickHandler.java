/*
 * Handles a tap on a history command row: while the owning fragment is editing it toggles that
 * row's selection and ends or refreshes the action mode, otherwise it passes the tapped snippet to
 * the fragment's terminal listener, if one is set.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.ssh.terminal.commands.ItemClickListener;

class ClickHandler implements ItemClickListener {

    final HistoryCommandsFragment owner;

    ClickHandler(HistoryCommandsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(int position) {

        if (owner.editing) {
            // Clears the flag that LongClickHandler also reads when it decides whether to finish
            // the action mode.
            owner.actionModeStarted = false;
            owner.adapter.toggleSelection(position);
            owner.adapter.notifyItemChanged(position);

            if (owner.adapter.getSelectedItemCount() == 0) {
                owner.actionMode.finish();
                owner.adapter.notifyDataSetChanged();
            } else {
                owner.actionMode.invalidate();
            }
        } else {
            SnippetItem snippet = owner.adapter.getItem(position);
            if (owner.terminalListener != null) {
                owner.terminalListener.onSnippetSelected(snippet);
            }
        }
    }
}
