/*
 * Reads shortcut-group rows, and every list this adapter returns is sorted by the SHORTCUT_ORDER
 * column. getMinOrder depends on that sort to find the lowest order.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.Column;
import com.server.auditor.ssh.client.database.DatabaseHelper;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;

import java.util.List;

/**
 * The groups of extra-keyboard shortcuts, in their order.
 */
public class ShortcutsTrainDBAdapter extends DbAdapterAbstract<ShortcutsTrainDBModel> {

    public ShortcutsTrainDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DatabaseHelper.SHORTCUTS);
    }

    @Override
    protected ShortcutsTrainDBModel createItemFromCursor(Cursor cursor) {
        return new ShortcutsTrainDBModel(cursor);
    }

    @Override
    public List<ShortcutsTrainDBModel> getItemList(String selection) {
        // The override sorts every list by the order column, including the one getMinOrder reads.
        return query(selection, null, Column.SHORTCUT_ORDER);
    }

    /**
     * The lowest order stored, 0 when there is no group.
     */
    public double getMinOrder() {
        List<ShortcutsTrainDBModel> items = getItemList(null);
        // The sort puts the lowest order first: stored orders 3.5, 1 and 2 give 1. An empty table
        // gives 0.
        return items.isEmpty() ? 0 : items.get(0).getOrder();
    }
}
