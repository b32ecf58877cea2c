/*
 * Base for host editor screens; it adds a save action to the options menu and routes it to the
 * subclass. The save icon is dimmed when the hostname is empty, judged when the menu is built.
 * Selecting save calls saveHost, and setupListeners runs after the view is created.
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
import com.server.auditor.ssh.client.layout.base.BaseScrollFragment;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.ThemeHelper;

public abstract class BaseFragment extends BaseScrollFragment {

    protected abstract void saveHost();

    public abstract boolean isHostnameEmpty();

    /**
     * Picks between two integer alpha resources; the icon state is set only here, so it changes
     * only when the menu is built again.
     */
    private void updateSaveIconAlpha(MenuItem menuItem) {
        if (isHostnameEmpty()) {
            menuItem.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_50));
        } else {
            menuItem.getIcon().setAlpha(getResources().getInteger(R.integer.save_item_alpha_100));
        }
    }

    public abstract void setupListeners();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundleState) {
        // Pairs with the FlagHolder(true) posted in onDestroyView(). Subscribers see false from view
        // creation until onDestroyView() runs.
        EventBusProvider.getBus().post(new FlagHolder(false));
        return super.onCreateView(inflater, container, savedBundleState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other item goes to the superclass; save is consumed by returning true.
        if (menuItem.getItemId() != R.id.save) {
            return super.onOptionsItemSelected(menuItem);
        }
        saveHost();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusProvider.getBus().post(new FlagHolder(true));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has handled the view, so subclasses can look up their views
        // here.
        setupListeners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menuItem, MenuInflater inflater) {
        inflater.inflate(R.menu.editor_menu, menuItem);
        MenuItem save = menuItem.findItem(R.id.save);
        updateSaveIconAlpha(save);
        // Tinting runs before the superclass call, so items a subclass inflates after it are
        // not tinted here.
        ThemeHelper.tintMenu(menuItem, false);
        super.onCreateOptionsMenu(menuItem, inflater);
    }

}
