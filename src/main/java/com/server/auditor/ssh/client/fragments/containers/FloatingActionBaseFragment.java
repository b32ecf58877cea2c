/*
 * Resets the host activity's floating action controls each time this fragment's view is created.
 * The menu found in the activity loses all its buttons and its icon animation. The button gets the
 * add icon and is hidden without animation but left enabled. Subclasses reach both views through
 * the protected fields, and either field is null when the activity layout lacks that view.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;

abstract public class FloatingActionBaseFragment extends Fragment {

    protected FloatingActionButton floatingActionButton;
    protected FloatingActionMenu floatingActionMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setupFloatingActions();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public FloatingActionButton getFloatingActionButton() { return floatingActionButton; }

    /**
     * Runs from onCreateView, so getActivity() is expected to be attached. Each view is changed
     * only when the lookup found it.
     */
    protected void setupFloatingActions() {
        floatingActionMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.setIconAnimated(false);
        }

        floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.hide(false);
            floatingActionButton.setEnabled(true);
        }
    }

}
