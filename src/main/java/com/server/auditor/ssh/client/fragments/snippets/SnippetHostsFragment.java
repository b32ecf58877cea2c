/*
 * Host list used to pick a snippet's target hosts. It narrows the selectable hosts, preselects the
 * hosts already stored for the snippet on resume, and runs an action mode whose title and default
 * button follow the selection count. Pressing the default button turns the selection into
 * SnippetHostDBModels and passes them to resultListener. setHostModels must be called before
 * onResume, setActionListener before the action mode starts, and setDefaultButton before the
 * action mode is prepared, since those paths use the fields without null checks.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.hosts.list.HostsAdapter;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnippetHostsFragment extends HostListFragment {
    private SnippetEditFragment.SnippetHostsListener resultListener;
    private Button defaultButton;
    private List<SnippetHostDBModel> hostModels;
    private SnippetItem snippet;
    private ActionModeListener actionListener;

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    @Override
    protected List<Host> getSelectableHosts() {
        // Removes items from the inherited list in place through the iterator.
        List<Host> hosts = super.getSelectableHosts();
        Iterator<Host> hostsIterator = hosts.iterator();
        while (hostsIterator.hasNext()) {
            Host host = hostsIterator.next();
            // hosts that are not plain SSH are kept only when their group has an SSH config
            if ((!host.getType().equals(ConnectionType.ssh)
                    && !host.getType().equals(ConnectionType.none))
                    || host.getSshProperties() == null || host.getSshProperties().isUseMosh()) {
                GroupDBModel group = host.getGroup();
                if (group == null) {
                    hostsIterator.remove();
                    continue;
                }
                // A grouped host is kept only when its group has an SSH config id.
                if (group.getSshConfigId() == null) {
                    hostsIterator.remove();
                }
            }
        }

        return hosts;
    }

    @Override
    public void clearSelection() {
        // Besides the inherited clearing, the floating action button is hidden whenever it exists.
        super.clearSelection();
        if(getFloatingActionButton() != null){
            getFloatingActionButton().hide(false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        int leftRightPadding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int topBottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
        hostsAdapter.setSearching(true);
        return v;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Runs on every invalidate from selectItem, so the title and button text track the count.
        // For example, 2 selected gives "2" followed by the selected string and the plural button
        // text.
        int count = hostsAdapter.getSelectedItems().size();
        actionMode.setTitle(Integer.toString(count) + getString(R.string.selected));
        if (count > 1) {
            defaultButton.setText("set as default targets");
        } else {
            defaultButton.setText("set as default target");
        }

        ThemeHelper.tintMenu(menu, true);
        return true;
    }

    public void setHostModels(List<SnippetHostDBModel> hostModels) {
        this.hostModels = hostModels;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preselection runs only when nothing is selected yet, so resuming with a live selection
        // does not toggle hosts a second time.
        if (hostsAdapter.getSelectedItemCount() == 0) {
            for (SnippetHostDBModel hostModel : hostModels) {
                selectHostById(hostModel);
            }

            // The action mode starts only if some stored host exists, even if none of those hosts
            // was found in the list.
            if (hostModels.size() > 0) {
                if (!actionModeHelper.isActive()) {
                    actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
                }
                hostsAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Toggles rather than sets, relying on the empty selection checked in onResume; only the first
     * host row whose id matches is toggled.
     */
    private void selectHostById(SnippetHostDBModel hostModel) {
        for (int i = 0; i < listItems.size(); i++) {
            HostsAdapter.ListItem item = listItems.get(i);
            if (item.getViewType() == 0) {
                if (item.host.getId() == hostModel.getHostId()) {
                    hostsAdapter.toggleSelection(i);
                    break;
                }
            }
        }
    }

    public void setSnippet(SnippetItem snippet) {
        this.snippet = snippet;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener groupSelectionListener) {
        HostsAdapter.ListItem item = listItems.get(position);
        // View type 1 is a group row. Outside the action mode tapping it opens the group, and
        // inside it selects the group.
        if (item.getViewType() == 1) {
            if (!actionModeHelper.isActive()) {
                SyncableModel group = item.group;
                openGroup(group != null ? group.getIdInDatabase() : null);
            } else {
                selectItem(position, groupSelectionListener);
            }
        } else {
            // Tapping a host always starts the action mode first, so selectItem can use it.
            if (!actionModeHelper.isActive()) {
                actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
            }
            selectItem(position, groupSelectionListener);
        }
    }

    private void selectItem(int position, final GroupSelectionListener groupSelectionListener) {
        hostsAdapter.toggleSelection(position);
        groupSelectionListener.onSelectionChanged(hostsAdapter.isSelected(position), hostsAdapter.getAnimationDuration());
        // An empty selection ends the action mode; otherwise invalidate re-runs
        // onPrepareActionMode to update the title.
        if (hostsAdapter.getSelectedItemCount() == 0) {
            actionModeHelper.getActionMode().finish();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    public void setActionListener(ActionModeListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setResultListener(SnippetEditFragment.SnippetHostsListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The listener is told before the inherited action mode setup runs.
        actionListener.onPrepare();
        boolean result = super.onCreateActionMode(actionMode, menu);
        return result;
    }

    // notify the listener that the action mode has been dismissed
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        super.onDestroyActionMode(actionMode);
        actionListener.onDismiss();
    }

    /**
     * Builds the snippet's new host list. Stored models are kept for hosts still selected, new
     * models are made for newly selected hosts, and stored hosts no longer selected are left out.
     */
    private void onSetDefaultClicked(View view) {
        ArrayList<Long> selectedHostIds = new ArrayList<Long>();
        for (int position : hostsAdapter.getSelectedItems()) {
            HostsAdapter.ListItem listItem = listItems.get(position);
            // Host rows add their own id. Any other selected row is treated as a group, and every
            // host the database holds for that group is added.
            if (listItem.getViewType() == 0) {
                selectedHostIds.add(listItem.host.getId());
            } else {
                List<HostDBModel> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsListByGroupId(listItem.group.getIdInDatabase());
                for (HostDBModel host : hosts) {
                    selectedHostIds.add(host.getIdInDatabase());
                }
            }
        }

        // Ids are gathered before the action mode is finished, and finishing triggers
        // onDestroyActionMode and the action listener's onDismiss.
        if (actionModeHelper.isActive()) {
            actionModeHelper.getActionMode().finish();
        }

        ArrayList<Long> existingHostIds = new ArrayList<Long>();
        ArrayList<SnippetHostDBModel> snippetHostsToSave = new ArrayList<SnippetHostDBModel>();
        // Example: stored models for hosts 3 and 5 with hosts 3 and 7 selected keep the model for
        // 3, create one for 7 and drop 5.
        for (SnippetHostDBModel hostModel : hostModels) {
            if (selectedHostIds.contains(hostModel.getHostId())) {
                existingHostIds.add(hostModel.getHostId());
                snippetHostsToSave.add(hostModel);
            }
        }

        // removeAll strips every occurrence of a kept id, so those hosts get no new model.
        selectedHostIds.removeAll(existingHostIds);
        for (Long selectedHostId : selectedHostIds) {
            SnippetHostDBModel hostModel = new SnippetHostDBModel(0, selectedHostId);
            // Without a snippet, the new model keeps whatever snippet id its constructor set.
            if (snippet != null) {
                hostModel.setSnippetId(snippet.getId());
            }

            snippetHostsToSave.add(hostModel);
        }

        resultListener.onHostsChanged(snippetHostsToSave);
    }

    public void setDefaultButton(Button defaultButton) {
        this.defaultButton = defaultButton;
        defaultButton.setOnClickListener(this::onSetDefaultClicked);
    }
}
