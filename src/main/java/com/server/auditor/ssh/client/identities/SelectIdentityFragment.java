/*
 * A version of IdentitiesFragment for picking an identity. It keeps a single floating button that
 * opens a new IdentityEditFragment, and overrides the base class's key buttons, menu closing,
 * storage key loading, headers, long click and action mode hooks with empty or false-returning
 * versions. setupFloatingMenu runs the base setup and then getSortType, which looks up the button,
 * so hideFloatingMenu and showFloatingMenu depend on that having run first. onCreateView adds
 * padding to the list, and onViewCreated replaces the empty-state title.
 */
package com.server.auditor.ssh.client.identities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.view.ActionMode;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;

public class SelectIdentityFragment extends IdentitiesFragment {
    /**
     * Looked up in the activity's view tree rather than the fragment's, and null until getSortType
     * runs.
     */
    private FloatingActionButton fab;

    @Override
    protected void hideFloatingMenu() {
        // Passing true animates the hide.
        fab.hide(true);
    }

    @Override
    protected void showFloatingMenu() {
        fab.show(true);
    }

    @Override
    protected void setupFloatingMenu() {
        super.setupFloatingMenu();
        getSortType();
    }


    // Binds the floating button to opening a new identity editor and shows it.
    protected void getSortType() {
        fab = getActivity().findViewById(R.id.floating_action_button);

        fab.setOnClickListener(view -> {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, new IdentityEditFragment());
            // Adding to the back stack lets Back return from the editor to this list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        });

        // Shown at once; a search hides it and showFloatingMenu brings it back when the search
        // closes.
        fab.show(false);
    }

    @Override
    protected void addGenerateKeyButton() {
    }

    @Override
    protected void addImportKeyButton() {
    }

    @Override
    protected void addPasteKeyButton() {
    }

    @Override
    protected void closeFloatingMenu() {
    }

    @Override
    protected void loadStorageKeys() {
    }

    @Override
    protected int getEmptyHintResId() {
        return R.string.empty_hint_ssh_identities;
    }

    @Override
    protected IdentityAdapter.ListItem createIdentityHeader() {
        // Returns null in place of a header item for the identities section, and createKeysHeader
        // does the same for keys.
        return null;
    }

    @Override
    protected IdentityAdapter.ListItem createKeysHeader() {
        return null;
    }

    @Override
    protected void addNewIdentityButton() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = super.onCreateView(inflater, container, savedInstanceState);
        // getDimension returns pixels as a float, and the int cast truncates the fraction.
        int paddingRL = (int) getResources().getDimension(R.dimen.recycler_padding_right_left),
                paddingBottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom),
                paddingTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(paddingRL, paddingTop, paddingRL, paddingBottom);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView emptyHint = view.findViewById(R.id.empty_title);
        // Checked for null because the inflated layout may not contain an empty_title view.
        if (emptyHint != null) {
            emptyHint.setText(R.string.identity_select_empty_title);
        }
    }

    @Override
    public int getCount() {
        return R.string.select_identity;
    }

    @Override
    public boolean onItemLongClick(int pos, GroupSelectionListener listener) {
        // Returning false reports the long click as not handled.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning false here aborts the action mode before it starts.
        return false;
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
    public void onItemClick(int pos, GroupSelectionListener listener) {
        // Item clicks go unchanged to the base class.
        super.onItemClick(pos, listener);
    }
}
