/*
 * Builds a host-picker screen: it inflates its layout, then in onViewCreated reuses or creates a
 * SnippetHostsFragment child. It gives that child the host models, the snippet, the result
 * callback, itself as action listener, and a button from a separately inflated button layout. As
 * action listener it puts that button layout into the action container when the child asks for it
 * and clears the container when dismissed. The setters only store fields, so they must run before
 * onViewCreated for their values to reach the child.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

public class DefaultHostsPickerFragment extends Fragment implements ActionModeListener, Countable {

    private List<SnippetHostDBModel> hostModels;
    private SnippetItem selectedSnippet;
    private SnippetEditFragment.SnippetHostsListener hostsCallback;
    private ViewGroup pickerContainer;
    private ViewGroup pickerView;

    public View onCreateView(
            LayoutInflater layoutInflater,
            ViewGroup viewGroup,
            Bundle bundle
    ) {
        return layoutInflater.inflate(R.layout.snippet_default_hosts_picker, viewGroup, false);
    }

    @Override
    public void onPrepare() {
        // Adds the button layout only when no view with bottom_snippet_container is already in the
        // container, so repeated onPrepare calls do not add it twice.
        if (pickerContainer.findViewById(R.id.bottom_snippet_container) == null) {
            pickerContainer.addView(pickerView);
        }
    }

    @Override
    public void onDismiss() {
        pickerContainer.removeAllViews();
        if (pickerContainer.getChildCount() > 0) {
            pickerContainer.removeView(pickerView);
        }
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The container is passed only for layout params; with attachToRoot false, pickerView
        // stays out of the container until onPrepare adds it.
        pickerContainer = view.findViewById(R.id.port_knocking_action_container);
        pickerView = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(R.layout.button_set_default_hosts_layout, pickerContainer, false);

        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment existingFragment =
                fragmentManager.findFragmentById(R.id.port_knocking_host_picker_container);
        // A fragment the child manager already holds is reused rather than added a second time,
        // but it still gets every setter call below.
        boolean isRestored = existingFragment instanceof SnippetHostsFragment;
        SnippetHostsFragment hostsListFragment = isRestored
                ? (SnippetHostsFragment) existingFragment
                : new SnippetHostsFragment();
        hostsListFragment.setHostModels(hostModels);
        if (selectedSnippet != null) {
            hostsListFragment.setSnippet(selectedSnippet);
        }

        hostsListFragment.setActionListener(this);
        hostsListFragment.setResultListener(hostsCallback);
        hostsListFragment.setDefaultButton((Button) pickerView.findViewById(R.id.run_port_knocking));

        if (!isRestored) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.port_knocking_host_picker_container, hostsListFragment);
            transaction.commit();
        }
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.selectedSnippet = snippetItem;
    }

    public void setHostModels(List<SnippetHostDBModel> models) {
        this.hostModels = models;
    }

    @Override
    public int getCount() {
        // Returns a string resource id, not a number of items.
        return R.string.choose_target;
    }

    public void setHostsCallback(SnippetEditFragment.SnippetHostsListener callback) {
        this.hostsCallback = callback;
    }
}
