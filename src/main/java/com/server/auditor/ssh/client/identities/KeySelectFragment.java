/*
 * Reuses the identities list as a key selection screen. Loading through loadIdentities, the add
 * button, both section headers, action modes and long presses are turned off. A tap is handled by
 * IdentitiesFragment's own onItemClick. The list gets padding from dimension resources, and the
 * empty view shows key-specific text.
 */
package com.server.auditor.ssh.client.identities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;

/**
 * Fragment for key selection
 */
public class KeySelectFragment extends IdentitiesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // getDimension returns pixels as a float; the casts drop the fraction for setPadding.
        int padding = (int)getResources().getDimension(R.dimen.recycler_padding_right_left);
        int paddingBottom = (int)getResources().getDimension(R.dimen.recycler_padding_bottom);
        int paddingTop = (int)getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(padding, paddingTop, padding, paddingBottom);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView emptyViewTitle = (TextView) view.findViewById(R.id.empty_title);
        // The empty title is set only when the inflated view contains one.
        if(emptyViewTitle != null) {
            emptyViewTitle.setText(R.string.key_select_empty_title);
        }
    }

    @Override
    protected void loadIdentities() {
    }

    @Override
    protected int getEmptyHintResId() {
        return R.string.empty_hint_ssh_keys;
    }

    @Override
    protected void addNewIdentityButton() {
    }

    @Override
    protected IdentityAdapter.ListItem createIdentityHeader() {
        return null;
    }

    @Override
    protected IdentityAdapter.ListItem createKeysHeader() {
        return null;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener listener) {
        return false;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener listener) {
        super.onItemClick(position, listener);
    }

    @Override
    public int getCount() {
        return R.string.select_key;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }
}
