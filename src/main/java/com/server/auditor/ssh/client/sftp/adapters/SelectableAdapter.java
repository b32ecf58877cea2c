/*
 * RecyclerView adapter base that stores selected positions in a SparseBooleanArray and redraws
 * rows as the selection changes. Subclasses read isSelected when binding rows. Selection mode is
 * on exactly while at least one position is stored.
 */
package com.server.auditor.ssh.client.sftp.adapters;

import android.util.SparseBooleanArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A recycler adapter that keeps which positions are selected (the multi-select lists).
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Holds only selected positions, each mapped to true; deselected positions are removed rather
     * than set to false.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();

    public boolean isSelected(int position) {
        // Builds a fresh list of all selected positions on every call, so the cost grows with the
        // selection size.
        return getSelectedItems().contains(position);
    }

    public void toggleSelection(int position) {
        // Toggling position 3 twice adds and then deletes the key, leaving the selection as it
        // was; either way row 3 is redrawn.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /** Clears the selection and redraws the rows that were selected. */
    public void clearSelection() {
        // The positions are copied before clearing, because afterwards there would be nothing left
        // to redraw.
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer position : selection) {
            notifyItemChanged(position);
        }
    }

    /** Clears the selection without redrawing; the caller refreshes the list. */
    public void refreshSelection() {
        selectedItems.clear();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /** The selected positions in ascending order. */
    public List<Integer> getSelectedItems() {
        List<Integer> items = new ArrayList<>(selectedItems.size());
        // SparseBooleanArray keeps its keys sorted, which is what gives the ascending order.
        for (int i = 0; i < selectedItems.size(); ++i) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    public boolean isSelectionMode() {
        return getSelectedItemCount() > 0;
    }
}
