/*
 * Lists the hosts and groups that can be snippet targets and lets the user select them in an
 * action mode. When the run button is clicked, it reports the chosen host ids through the
 * selection listener. The run and restore buttons sit in one ViewSwitcher; the static
 * selectedHostIds keeps the ids of the last run across instances, and the restore button reselects
 * them. The panel callback is told to show the buttons when action mode starts and to hide them
 * when it ends without a run. setActionButtons, setCloseAfterRunSwitch, setPanelCallback and
 * setSnippetItem must be called before onCreateView, which reads the switch, the buttons' parent
 * and the snippet.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.hosts.list.HostListFragment;
import com.server.auditor.ssh.client.hosts.list.HostsAdapter;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SnippetHostsFragment2 extends HostListFragment {

    /**
     * Static, so it is shared by every instance and survives fragment recreation; it is filled
     * only by onRunClick, emptied by resetSelection and trimmed by removeSelectedHostId.
     */
    private static List<Long> selectedHostIds = new ArrayList<>();

    private ActionModeListener panelCallback;
    private Button runButton;
    private Button restoreButton;
    private SwitchCompat closeAfterRunSwitch;
    private SnippetItem snippetItem;
    private SnippetExecutionFragment.SnippetSelectionListener selectionListener;
    private ViewSwitcher buttonSwitcher;
    /**
     * firstShow limits the database restore to the first resume of this instance; runRequested
     * tells onDestroyActionMode that a run, not the user, ended the action mode.
     */
    private boolean firstShow = true;
    private boolean runRequested = false;

    @Override
    public int getMenuResId() {
        return R.menu.grid_menu;
    }

    @Override
    protected List<Host> getSelectableHosts() {
        List<Host> hostList = super.getSelectableHosts();
        // Removal goes through the iterator so the list can shrink while it is walked.
        Iterator<Host> iterator = hostList.iterator();
        while (iterator.hasNext()) {
            Host host = iterator.next();
            // Hosts that cannot run snippets themselves are kept only when their group provides an SSH config
            if (!host.getType().equals(ConnectionType.ssh) && !host.getType().equals(ConnectionType.none)
                    || host.getSshProperties() == null || host.getSshProperties().isUseMosh()) {
                // Since && binds tighter than ||, a host reaches this check when it is neither ssh
                // nor none, has no SSH properties, or uses mosh. For example, a mosh host whose
                // group has an SSH config id stays, while one with no group is dropped.
                GroupDBModel group = host.getGroup();
                if (group == null) {
                    iterator.remove();
                } else if (group.getSshConfigId() == null) {
                    iterator.remove();
                }
            }
        }
        return hostList;
    }

    @Override
    protected boolean onBackPressed() {
        super.onBackPressed();
        // The base handling still runs, but false is always returned.
        return false;
    }

    @Override
    public void updateFloatingMenu() {
        super.updateFloatingMenu();
        if (getFloatingActionMenu() != null) getFloatingActionMenu().hideMenu(false);
    }

    /**
     * Called when the terminals page is selected; clearing the static ids also drops what the
     * restore button would reselect.
     */
    public void resetSelection() {
        selectedHostIds.clear();
        actionModeHelper.finishActionMode();
    }

    public void hideSearch() {
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded())
            searchMenuItem.collapseActionView();
        searchHelper.setSearchActive(false);
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    public void setPanelCallback(ActionModeListener panelCallback) {
        this.panelCallback = panelCallback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        final Activity activity = getActivity();
        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(
                ThemeHelper.resolveThemeColor(activity, R.attr.tabLayoutSelectedItemColor)
        );

        tabLayout = activity.findViewById(R.id.tabLayout);
        tabLayout.setTabTextColors(
                ThemeHelper.resolveThemeColor(activity, R.attr.tabLayoutInactiveTitleColor),
                ThemeHelper.resolveThemeColor(activity, R.attr.tabLayoutSelectedItemColor)
        );
        // Shows the run and restore buttons in the bottom panel as soon as a selection starts.
        panelCallback.onPrepare();
        return super.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        int count = hostsAdapter.getSelectedItems().size();
        String title = Integer.toString(count) + getString(R.string.selected);
        mode.setTitle(title);

        // The title and button text are rebuilt on each invalidate from toggleSelection; for
        // example, three selected items use run_snippet_on_targets with the snippet title and 3.
        if (count == 1)
            runButton.setText(String.format(
                    getString(R.string.run_snippet_on_target),
                    snippetItem.getTitle(),
                    count
            ));
        else
            runButton.setText(String.format(
                    getString(R.string.run_snippet_on_targets),
                    snippetItem.getTitle(),
                    count
            ));

        ThemeHelper.tintMenu(menu, true);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        super.onDestroyActionMode(mode);
        hideSearch();
        Activity activity = getActivity();

        activity.findViewById(R.id.tabLayout).setBackgroundColor(
                ThemeHelper.resolveThemeColor(activity, R.attr.tab_layout_background));

        TabLayout tabLayout = activity.findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(
                getResources().getColor(R.color.green_alpha_100)
        );

        tabLayout = activity.findViewById(R.id.tabLayout);
        tabLayout.setTabTextColors(
                ThemeHelper.resolveThemeColor(activity, R.attr.tabLayoutInactiveTitleColor),
                getResources().getColor(R.color.green_alpha_100)
        );

        // A run finishes action mode itself and leaves the panel alone.
        if (runRequested) {
            return;
        } else {
            View view = getView();
            // With nothing remembered and the view present, the panel is hidden after a 200 ms
            // delay; with remembered ids while the run button is showing, the switcher flips to
            // the restore button.
            if (view != null && selectedHostIds.size() == 0) {
                view.postDelayed(() -> panelCallback.onDismiss(), 200);
            } else if (selectedHostIds.size() > 0 && buttonSwitcher.getNextView() == restoreButton) {
                buttonSwitcher.showNext();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstShow) {
            // Deferred to the recycler view's message queue rather than run during onResume.
            recyclerView.post(this::restorePreviousSelection);
            firstShow = false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        int padding_right_left = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int padding_top = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int padding_bottom = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(
                padding_right_left,
                padding_bottom,
                padding_right_left,
                padding_top
        );

        hostsAdapter.setSearching(true);

        if (snippetItem != null) {
            closeAfterRunSwitch.setChecked(snippetItem.isCloseAfterRun());
        }

        // The buttons must already sit in a ViewSwitcher; getNextView returns the child not shown,
        // so comparing it with a button tells which one is visible.
        buttonSwitcher = (ViewSwitcher) restoreButton.getParent();

        if (selectedHostIds.size() > 0) {
            recyclerView.post(() -> panelCallback.onPrepare());
            // For example, 3 remembered ids give the suffix "s" and 1 gives none.
            String suffix = selectedHostIds.size() > 1 ? "s" : "";
            restoreButton.setText(getString(R.string.restore_previous_selection_count_host,
                    selectedHostIds.size(), suffix));
        } else {
            // With nothing to restore, the run button is brought to the front.
            if (buttonSwitcher.getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }

        return view;
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener callback) {
        onItemClick(position, callback);
        return true;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener callback) {
        HostsAdapter.ListItem listItem = listItems.get(position);
        // Rows of view type 1 are read through listItem.group; outside action mode, tapping one
        // opens the group, and inside it, the tap toggles its selection. Any other row starts
        // action mode first and is then toggled.
        if (listItem.getViewType() == 1) {
            if (!actionModeHelper.isActive()) {
                openGroup(listItem.group != null
                        ? listItem.group.getIdInDatabase()
                        : null);
                return;
            }
            toggleSelection(position, callback);
        } else {
            if (!actionModeHelper.isActive()) {
                actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
            }
            toggleSelection(position, callback);
        }
    }

    private void toggleSelection(int position, GroupSelectionListener callback) {
        hostsAdapter.toggleSelection(position);
        showRunButtonIfSelected();
        callback.onSelectionChanged(hostsAdapter.isSelected(position), hostsAdapter.getAnimationDuration());
        // Deselecting the last item finishes action mode, which runs onDestroyActionMode;
        // otherwise invalidate runs onPrepareActionMode to refresh the count and button text.
        if (hostsAdapter.getSelectedItemCount() == 0) {
            actionModeHelper.getActionMode().finish();
        } else {
            actionModeHelper.getActionMode().invalidate();
        }
    }

    private void showRunButtonIfSelected() {
        // Flips to the run button only when something is selected and the restore button is the
        // one showing.
        if (hostsAdapter.getSelectedItemCount() > 0 && buttonSwitcher.getNextView() == runButton)
            buttonSwitcher.showNext();
    }

    private void restorePreviousSelection() {
        // Loads this snippet's saved host rows whose status is not 2; snippet id 5, for example,
        // builds snippet_id=5 and status!=2, so snippetItem must be set.
        List<SnippetHostDBModel> items = AdapterRegistry.getInstance().getSnippetHostDbAdapter().
                getItemList(
                        String.format("%s=%s and %s!=%s",
                        "snippet_id",
                        snippetItem.getId(),
                        "status",
                        2)
                );

        for (SnippetHostDBModel hostDBModel : items) {
            for (int position = 0; position < listItems.size(); position++) {
                HostsAdapter.ListItem listItem = listItems.get(position);
                if (listItem.getViewType() == 0 &&
                        listItem.host.getId() == hostDBModel.getHostId()) {
                    // toggleSelection flips the state, so a host id that appears in two rows ends
                    // up unselected.
                    hostsAdapter.toggleSelection(position);
                }
            }
        }

        // Action mode starts whenever rows were found, even if none matched a listed host.
        if (items.size() > 0) {
            if (!actionModeHelper.isActive()) {
                actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
            }
            hostsAdapter.notifyDataSetChanged();
            if (buttonSwitcher.getNextView() == runButton) {
                buttonSwitcher.showNext();
            }
        }
    }

    public static void removeSelectedHostId(long id) {
        if (selectedHostIds.contains(id)) {
            // The long argument boxes to Long, so remove(Object) runs and the id is removed by
            // value, not used as an index.
            selectedHostIds.remove(id);
        }
    }

    private void onRunClick(View view) {
        boolean closeAfterRun = closeAfterRunSwitch != null && closeAfterRunSwitch.isChecked();
        ArrayList<Integer> selectedHostIds = new ArrayList<>();

        for (Integer position : hostsAdapter.getSelectedItems()) {
            HostsAdapter.ListItem listItem = listItems.get(position);
            if (listItem.getViewType() == 0) {
                // Host ids are narrowed to int to fit the listener's list; a selected group
                // contributes every host the database returns for its id.
                selectedHostIds.add((int) listItem.host.getId());
            } else {
                List<HostDBModel> hostsList = AdapterRegistry.getInstance().getHostsDbAdapter()
                        .getItemsListByGroupId(listItem.group.getIdInDatabase());
                for (HostDBModel model : hostsList) {
                    selectedHostIds.add((int) model.getIdInDatabase());
                }
            }
        }

        // The remembered set is replaced only when this run has ids, so an empty run keeps the
        // previous ones.
        if (selectedHostIds.size() > 0) {
            SnippetHostsFragment2.selectedHostIds.clear();
            for (Integer id : selectedHostIds) {
                SnippetHostsFragment2.selectedHostIds.add(id.longValue());
            }
        }

        // Set before finishing action mode so onDestroyActionMode skips dismissing the panel and
        // switching buttons.
        runRequested = true;
        if (actionModeHelper.isActive())
            actionModeHelper.getActionMode().finish();

        selectionListener.onRunRequested(closeAfterRun, selectedHostIds);
    }

    private void onRestoreClick(View view) {
        // Stops at the first remembered id with no matching host row, so later ids are not
        // reselected even if they are listed.
        for (Long id : selectedHostIds) {
            boolean isRestored = false;
            for (int position = 0; position < listItems.size(); position++) {
                HostsAdapter.ListItem listItem = listItems.get(position);
                if (listItem.getViewType() == 0 &&
                        listItem.host.getId() == id) {
                    hostsAdapter.toggleSelection(position);
                    isRestored = true;
                }
            }
            if (!isRestored) {
                break;
            }
        }
        if (hostsAdapter.getSelectedItemCount() > 0) {
            if (!actionModeHelper.isActive()) {
                // When action mode is not yet active, the adapter is refreshed so the toggles show
                // before it starts.
                hostsAdapter.notifyDataSetChanged();
                actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
            }
        }
        ((ViewSwitcher) view.getParent()).showNext();
    }

    public void setActionButtons(Button runButton, Button restoreButton) {
        this.runButton = runButton;
        this.restoreButton = restoreButton;

        // Called again by SnippetExecutionFragment when the hosts page returns, so the shared
        // buttons click back into this fragment.
        this.runButton.setOnClickListener(this::onRunClick);
        this.restoreButton.setOnClickListener(this::onRestoreClick);
    }

    public void setCloseAfterRunSwitch(SwitchCompat closeAfterRunSwitch) {
        this.closeAfterRunSwitch = closeAfterRunSwitch;
    }

    public void setSelectionListener(SnippetExecutionFragment.SnippetSelectionListener listener) {
        this.selectionListener = listener;
    }
}
