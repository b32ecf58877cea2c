/*
 * Starts or extends a selection on a long press: it toggles the row, asks the owning fragment to
 * start its action mode, then finishes that mode if nothing is selected and actionModeStarted is
 * false, or otherwise refreshes it and clears the flag; the press is always consumed.
 */
package com.server.auditor.ssh.client.ssh.terminal.commandpanels;

import com.server.auditor.ssh.client.ssh.terminal.commands.ItemLongClickListener;

class LongClickHandler implements ItemLongClickListener {

    final HistoryCommandsFragment owner;

    LongClickHandler(HistoryCommandsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onItemLongClick(int position) {

        owner.adapter.toggleSelection(position);
        owner.adapter.notifyItemChanged(position);

        owner.startActionMode();

        if (owner.adapter.getSelectedItemCount() == 0 && !owner.actionModeStarted) {
            owner.actionMode.finish();
            owner.adapter.notifyDataSetChanged();
        } else {
            owner.actionMode.invalidate();
            owner.actionModeStarted = false;
        }

        return true;
    }
}
