/*
 * Reuses the host list so the user can pick targets for a port-knocking item and start the run.
 * Local connections are removed from the list. On the first resume, the item's own host, if it has
 * one, is selected and action mode opens. Host taps toggle selection in action mode, while group
 * rows open the group only outside it. Creating and destroying action mode show and hide the
 * parent's bottom panel. The run button collects the selected host ids, ends selection, and
 * replaces this screen with a PortKnockingProgressFragment on the activity's back stack.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.hosts.list.HostsAdapter;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PortKnockingHostPickerFragment extends HostListFragment {

    /**
     * Must be set before the first onResume, because preselectHost reads it without a null check.
     */
    private PortKnockingItem knockingItem;

    /**
     * Set after the first preselection attempt, so later calls to onResume do not toggle the item's
     * host again and undo a user's deselection.
     */
    private boolean preselectDone = false;

    private ActionModeListener panel;
    private Button runButton;

    /**
     * Looks up the item's host by local id, then selects the first host row (view type 0) whose
     * address matches it through getHost. With no id, no database row or no matching row, nothing
     * is selected. Because the match is by address, two hosts with the same address resolve to the
     * first one.
     */
    private void preselectHost() {
        Host host;
        if (knockingItem.getHostId() != null) {
            HostsDBAdapter adapter = AdapterRegistry.getInstance().getHostsDbAdapter();
            HostDBModel info = adapter.getItemByLocalId(knockingItem.getHostId());
            if (info != null) {
                host = new Host(info.getAddress());
            } else {
                host = null;
            }
        } else {
            host = null;
        }
        if (host != null) {
            for (int i = 0; i < listItems.size(); i++) {
                if (listItems.get(i).getViewType() == 0 && listItems.get(i).host.getHost().equals(host.getHost())) {
                    hostsAdapter.toggleSelection(i);
                    break;
                }
            }
            // Action mode starts only when exactly one item is selected. A grid listener is also
            // registered to scroll to that row.
            if (!actionModeManager.isActive() && hostsAdapter.getSelectedItemCount() == 1) {
                actionModeManager.startActionMode((AppCompatActivity) getActivity(), this);
                layoutManagerProvider.setGridListener(manager -> scrollToSelected());
            }
        }
    }

    /**
     * Scrolls to the first entry of the selected positions, then unregisters itself so it runs
     * only once.
     */
    private void scrollToSelected() {
        LinearLayoutManager layoutManager = layoutManagerProvider.getLayoutManager();
        if (hostsAdapter.getSelectedItemCount() > 0) {
            layoutManager.scrollToPosition(hostsAdapter.getSelectedItems().get(0));
        }
        layoutManagerProvider.setGridListener(null);
    }

    @Override
    protected List<Host> getHosts() {
        // Local-type hosts are removed in place through the iterator, which avoids a
        // ConcurrentModificationException that a removal inside for-each would raise.
        List<Host> result = super.getHosts();

        Iterator<Host> i = result.iterator();
        while (i.hasNext()) {
            Host h = i.next();
            if (h.getType().equals(ConnectionType.local)) {
                i.remove();
            }
        }

        return result;
    }

    @Override
    public void setupFloatingActionMenu() {
        super.setupFloatingActionMenu();
        if (getFloatingActionMenu() != null)
            getFloatingActionMenu().setIconAnimated(false);
    }

    @Override
    public int getCount() {
        return R.string.choose_target;
    }

    public void clearSelectionState() {
        actionModeManager.finishActionMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int side_padding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int top_padding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int bottom_padding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(side_padding, bottom_padding, side_padding, top_padding);
        hostsAdapter.setSearching(true);
        return view;
    }

    @Override
    public boolean onPrepareActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        // The title is the count followed by the localized "selected" text. The singular run
        // string is used only for exactly 1 target; 0, 2 or more use the plural one.
        int count = hostsAdapter.getSelectedItems().size();
        mode.setTitle(Integer.toString(count) + getString(R.string.selected));
        if (count == 1) {
            runButton.setText(String.format(getString(R.string.run_snippet_on_target), knockingItem.getTitle(), count));
        } else {
            runButton.setText(String.format(getString(R.string.run_snippet_on_targets), knockingItem.getTitle(), count));
        }
        ThemeHelper.tintMenu(menu, true);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume may be called more than once; preselection runs only the first time.
        if (!preselectDone) {
            preselectHost();
            preselectDone = true;
        }
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener selectionListener) {
        HostsAdapter.ListItem item = listItems.get(position);
        // View type 1 rows are groups. Outside action mode a tap opens the group; inside it the
        // group row is toggled like a host. Any other row starts action mode if needed and is then
        // toggled.
        if (item.getViewType() == 1) {
            if (!actionModeManager.isActive()) {
                //only travel to other groups on default state
                openGroup(item.group != null ? item.group.getIdInDatabase() : null);
            } else {
                selectItem(position, selectionListener);
            }
        } else {
            if (!actionModeManager.isActive()) {
                actionModeManager.startActionMode((AppCompatActivity) getActivity(), this);
            }
            selectItem(position, selectionListener);
        }
    }

    private void selectItem(int position, GroupSelectionListener selectionListener) {
        hostsAdapter.toggleSelection(position);
        selectionListener.onSelectionChanged(hostsAdapter.isSelected(position), hostsAdapter.getAnimationDuration());
        // Deselecting the last item finishes action mode, and onDestroyActionMode then hides the
        // panel. Otherwise invalidate reruns onPrepareActionMode so the title and run button show
        // the new count.
        if (hostsAdapter.getSelectedItemCount() == 0) {
            actionModeManager.getActionMode().finish();
        } else {
            actionModeManager.getActionMode().invalidate();
        }
    }

    @Override
    public boolean onCreateActionMode(androidx.appcompat.view.ActionMode mode, Menu menu) {
        // The parent's panel is shown before the base class builds the action-mode menu.
        panel.onPrepare();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public void onDestroyActionMode(androidx.appcompat.view.ActionMode mode) {
        super.onDestroyActionMode(mode);
        panel.onDismiss();
    }

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    public void setRunButton(Button runButton) {
        this.runButton = runButton;
        this.runButton.setOnClickListener(v -> onRunClicked(v));

    }

    private void onRunClicked(View v) {
        // The selected positions are captured first, and only then is action mode finished.
        List<Integer> positions = hostsAdapter.getSelectedItems();
        clearSelectionState();
        List<Long> ids = new ArrayList<>();

        for (Integer i : positions) {
            Host host = listItems.get(i).host;

            // Selected rows whose host is null are skipped, so only host ids reach the progress
            // screen.
            if (host != null) {
                ids.add(host.getId());
            }
        }

        // With no ids the picker stays as it is. Otherwise the top back-stack entry is popped and
        // the progress fragment is added to content_frame as a new entry.
        if (ids.size() > 0) {
            PortKnockingProgressFragment fragment = PortKnockingProgressFragment.newInstance(ids, knockingItem);
            getActivity().getSupportFragmentManager().popBackStack();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.content_frame, fragment);
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();
        }
    }

    public void setKnockingItem(PortKnockingItem knockingItem) {
        this.knockingItem = knockingItem;
    }

    public void setPanel(ActionModeListener panel) {
        this.panel = panel;
    }
}
