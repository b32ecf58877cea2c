/*
 * Shows a snippet list for picking one snippet. It pads the base fragment's recycler view and
 * trims loaded data down to type-0 rows. A tap hands that row's snippet to a pick listener
 * supplied by the caller. Action mode and long clicks are refused, so the list has no multi-select
 * mode.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.appearance.IdentityPickerFragment;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;

import java.util.ArrayList;
import java.util.List;

public class SelectSnippetFragment extends BaseSnippetFragment {
    private IdentityPickerFragment.PickListener<SnippetItem> itemClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The right/left dimension is used for both horizontal sides, while top and bottom each
        // get their own dimension.
        int horizontalPaddingRight = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int horizontalPaddingBottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int verticalPaddingTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        // Arguments are in left, top, right, bottom order.
        recyclerView.setPadding(horizontalPaddingRight,
                verticalPaddingTop, horizontalPaddingRight, horizontalPaddingBottom);
        return view;
    }

    public void setItemClickListener(IdentityPickerFragment.PickListener<SnippetItem> listener) {
        itemClickListener = listener;
    }

    @Override
    public int getCount() {
        // Returns a string resource id, not a number of items.
        return R.string.select_snippet;
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        // Returning false here makes the framework abort action mode, so it never starts.
        return false;
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(androidx.appcompat.view.ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener groupSelectionListener) {
        // False leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener groupSelectionListener) {
        // setItemClickListener must have been called before any tap, since the listener is used
        // without a check.
        itemClickListener.onItemPicked(getSnippetItem(position));
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<SnippetsAdapter.ListItem>> loader, List<SnippetsAdapter.ListItem> data) {
        // Filtering runs before the base class sees the rows, so only type-0 rows ever reach it.
        super.onLoadFinished(loader, filterSnippets(data));
    }

    // Keeps only the entries of type 0, dropping every other row kind.
    private List<SnippetsAdapter.ListItem> filterSnippets(List<SnippetsAdapter.ListItem> data) {
        // A new list is built, so the loader's list is left untouched. Order is kept and empty
        // input gives an empty list; for example, rows of types 1, 0, 0, 2 yield the two type-0
        // rows.
        List<SnippetsAdapter.ListItem> filteredList = new ArrayList<>();
        for (SnippetsAdapter.ListItem listItem : data)
            if (listItem.getType() == 0)
                filteredList.add(listItem);

        return filteredList;
    }
}
