/*
 * Gives an editor screen a save menu item. Subclasses supply isAliasEmpty, saveItem and
 * setupTextWatchers. The menu is built from editor_menu. The save icon is dimmed while the alias
 * is empty, and tapping it calls saveItem. The text watchers are attached once the view exists.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.layout.base.BaseScrollWithBgFragment;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;

/**
 * Base for editors with a save menu item. It posts a FlagHolder of false when the view is created
 * and true in onDestroyView(), so others on the bus know an editor is open.
 */
public abstract class BaseSaveEditorFragment extends BaseScrollWithBgFragment {

    /**
     * The flag is posted before the superclass builds the view.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBusProvider.getBus().post(new FlagHolder(false));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Handles only the save item; any other item goes to the superclass, which lets subclasses
     * handle their own items first.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.save) {
            return super.onOptionsItemSelected(item);
        }

        saveItem();

        return true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onCreateOptionsMenu callback, so the save item
        // would never be shown.
        setHasOptionsMenu(true);
    }

    public void onDestroyView() {
        super.onDestroyView();
        EventBusProvider.getBus().post(new FlagHolder(true));
    }

    public abstract void setupTextWatchers();

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTextWatchers();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.editor_menu, menu);

        MenuItem item = menu.findItem(R.id.save);
        updateSaveIcon(item);

        ThemeHelper.tintMenu(menu, false);
    }

    /**
     * The alpha comes from integer resources and is set only when the menu is rebuilt, so the icon
     * follows the alias only if something invalidates the options menu after each edit.
     */
    private void updateSaveIcon(MenuItem item) {
        if (isAliasEmpty()) {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        } else {
            item.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
        }
    }

    public abstract boolean isAliasEmpty();

    protected abstract void saveItem();
}
