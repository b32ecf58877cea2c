/*
 * Shows the saved port-forwarding rules in a RecyclerView, split into active and inactive
 * sections, with search, multi-select actions and a button for a new rule. reloadRules reads the
 * rules into allItems. applyFilter then narrows them through filterRules, and
 * setItems/populateItems rebuild the flat items list that the adapter displays. Clicks and
 * contextual actions go through the adapter's selection state and are passed to the presenter set
 * with setListener. The event bus is registered only between onResume and onPause. Two listener
 * classes share searchQuery, searching, toolbar, fab and emptyViewHelper with this fragment.
 */
package com.server.auditor.ssh.client.portforwarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmenex.torsano.libtermius.wrappers.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.layout.EmptyHintController;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.history.ActionModeController;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.viewitems.PFRuleViewItem;
import com.server.auditor.ssh.client.navigation.NavigationEvents;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.ThemeHelper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class PortForwardingFragment extends Fragment implements Countable, ActionMode.Callback, PortForwardRulesAdapter.OnRuleActionListener {

    /**
     * Built in setupRecycler over the items list itself, so changes to items are what it shows
     * once it is notified.
     */
    protected PortForwardRulesAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * deleteSelected, editSelected and the connect action call this without a null check, so
     * setListener must run before they can be used.
     */
    private PortForwardingRulePresenter listener;
    private ResponsiveGridHelper selectionHelper = new ResponsiveGridHelper();
    private PFRulesDBAdapter pfRulesAdapter = AdapterRegistry.getInstance().getPfRulesDbAdapter();
    private MultiSwipeRefreshLayout swipeRefresh;
    /**
     * Flat display list of header rows and rule rows. Selection positions from the adapter index
     * into it.
     */
    protected List<PortForwardRulesAdapter.RuleItem> items = new ArrayList<>();
    /**
     * Unfiltered rules from the last reloadRules. filterRules always reads from here.
     */
    protected List<PFRuleViewItem> allItems = new ArrayList<>();
    protected FloatingActionButton fab;
    Toolbar toolbar;
    protected ActionModeController actionModeHelper = new ActionModeController();
    private MenuItemImpl searchMenuItem;
    /**
     * Applied again on every reload. SearchExpandListener resets it to "" when search collapses.
     */
    String searchQuery = "";
    /**
     * Set by SearchExpandListener while the search view is expanded. During that time reloadRules
     * does not invalidate the options menu.
     */
    boolean searching = false;
    EmptyHintController emptyViewHelper = new EmptyHintController();
    /**
     * Both titles are read in setupRecycler and used as header labels in populateItems.
     */
    private String activeTitle;
    private String inactiveTitle;

    private MenuItem.OnActionExpandListener createExpandListener() {
        return new SearchExpandListener(this);
    }

    private SearchView.OnQueryTextListener createSearchListener() {
        return new SearchQueryListener(this);
    }

    /**
     * Passing a null model opens the rule form for a new rule. It is pushed onto the back stack.
     */
    private void openNewRuleForm() {
        showFragment(PortForwardingRuleFragment.newInstance((RuleDBModel) null));
    }

    private void setupRecycler(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);

        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);

        activeTitle = getString(R.string.active_pf_rules);
        inactiveTitle = getString(R.string.inactive_pf_rules);

        // Adds grid spacing from the horizontal and vertical dimension resources.
        recyclerView.addItemDecoration(new GridSpacingDecoration(horizontalSpace, verticalSpace));

        adapter = new PortForwardRulesAdapter(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    void setSearchQuery(String query) {
        searchQuery = query;
        applyFilter(searchQuery);
    }

    private void applyFilter(String query) {
        // Only the query is lower-cased here. filterRules lower-cases the item fields itself, so
        // both sides use the default locale.
        List<PFRuleViewItem> result = filterRules(query.toLowerCase(Locale.getDefault()));
        setItems(result);
        // The empty hint gets the query so it can show search-specific text when nothing matches.
        emptyViewHelper.update(this.items.size() == 0, query);
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> {
            // Only starts a sync. The refresh spinner is driven by the sync-state observer set up
            // in onCreateView.
            AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
        };
    }

    /**
     * Takes over the activity's shared floating controls: it removes the menu's buttons and points
     * the main button at the new-rule form.
     */
    protected void setupFab() {
        FloatingActionMenu floatingActionMenu = getActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.setIconAnimated(false);
        }
        fab = getActivity().findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.setOnClickListener(view -> openNewRuleForm());
            fab.setEnabled(true);
        }
        updateFabVisibility();
    }

    protected void updateFabVisibility() {
        // Only acts while the FAB is hidden; the FAB is shown as soon as one non-local
        // host exists.
        if (fab != null && fab.isHidden()) {
            List<Host> hosts = AdapterRegistry.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
            for (Host host : hosts) {
                if (host.getType() != ConnectionType.local) {
                    fab.show(false);
                    break;
                }
            }
            // If no non-local host was found, the button stays hidden and the empty hint switches
            // to the no-hosts message. For example, a host list with only local entries never
            // reaches show().
            if (!fab.isShown()) {
                emptyViewHelper.setHintResId(R.string.empty_hint_pfrules_no_hosts);
            }
        }
    }

    public void reloadRules() {
        allItems.clear();
        // The current port-forwarding session ids from SessionManager are passed to the database
        // query along with it.
        allItems.addAll(pfRulesAdapter.getItemsForBaseAdapter(SessionManager.getInstance().getPFSessionsIds()));
        applyFilter(searchQuery);

        // adapter is null until onCreateView has run. items is still rebuilt before that.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (getActivity() != null && !searching) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The activity toolbar is cached so SearchExpandListener can tint it.
        toolbar = getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public void onDestroyView() {
        // Releases the helper that was attached to the RecyclerView in onCreateView.
        selectionHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Paired with the register call in onResume, so @Subscribe handlers only fire while the
        // fragment is resumed.
        EventBusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBusProvider.getBus().register(this);
        // Reloads on every resume, so changes made in the rule form appear when returning to the
        // list.
        reloadRules();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-checked on each start so pull-to-refresh follows the current sync setting.
        if (swipeRefresh != null) {
            if (!AppSettings.getInstance().isSyncEnabled()) {
                swipeRefresh.setEnabled(false);
            } else {
                swipeRefresh.setEnabled(true);
            }
        }
    }

    @Subscribe
    public void onNewItemEvent(NavigationEvents.NewIdentityEvent event) {
        openNewRuleForm();
        EventBusProvider.getBus().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_new_rule_toast)));
    }

    @Subscribe
    public void onSessionStorageServiceConnected(SessionManager.OnSessionStorageServiceConnectedEvent event) {
        // Reloads once the session service connects, so the active session ids are read again.
        reloadRules();
    }

    /**
     * Collects the ids of the selected rows and passes them to the presenter in one call. Header
     * rows (view type other than 1) are sent as -1, so the array length always equals the
     * selection count. For example, positions [0, 2] where 0 is a header give [-1, id of row 2].
     */
    public void deleteSelected() {
        List<Integer> pos = adapter.getSelectedItems();
        if (pos.size() == 0) {
            return;
        }
        // Zero duration turns off the selection animation before the list is rebuilt.
        adapter.setDuration(0);
        long[] selected = new long[pos.size()];
        for (int i = 0; i < pos.size(); i++) {
            selected[i] = -1;
            if (items.get(pos.get(i)).getViewType() == 1) {
                selected[i] = items.get(pos.get(i)).ruleItem.getId();
            }
        }
        listener.delete(selected);
        reloadRules();
    }

    public void editSelected() {
        // Acts only when exactly one row is selected. A selected header is ignored.
        List<Integer> pos = adapter.getSelectedItems();
        if (pos == null || pos.size() != 1) {
            return;
        }
        PortForwardRulesAdapter.RuleItem item = items.get(pos.get(0));
        if (item.getViewType() == 1) {
            // The single-key entry loads the rule and hands it on to be shown for editing.
            listener.delete(item.ruleItem.getId());
        }
    }

    @Override
    public void onRuleRemoved(int ruleId) {
        List<Integer> idsList = SessionManager.getInstance().getPFSessionsIds();
        if (items.size() > ruleId) {
            PortForwardRulesAdapter.RuleItem item = items.get(ruleId);
            if (item.ruleItem != null && item.ruleItem.isActive() && idsList.contains((int) item.ruleItem.getId())) {
                SessionManager.getInstance().getPFSessionById(item.ruleItem.getId());
                SessionManager.getInstance().disconnectPFSession(item.ruleItem.getId());
                // If contextual mode is open, the selection is cleared without animation and the
                // mode is invalidated so its menu reflects the change.
                if (actionModeHelper != null && actionModeHelper.isActive()) {
                    adapter.setDuration(0);
                    adapter.clearSelection();
                    actionModeHelper.invalidateActionMode();
                }
            }
        }
    }

    public void setListener(PortForwardingRulePresenter listener) {
        this.listener = listener;
    }

    /**
     * An empty query returns every rule. Otherwise the query is split on whitespace, and a rule is
     * kept if any word is a substring of its URI, description or host. The contains checks stop a
     * rule from being added twice. Example: "web db" with A (host "web1") and B (description "db
     * backup") gives [A, B]. A is added in the "web" pass and B in the "db" pass. A leading space
     * makes the first token empty, and that matches any rule with a non-null field.
     */
    protected List<PFRuleViewItem> filterRules(String query) {
        List<PFRuleViewItem> result = new ArrayList<>(allItems.size());
        if (query.isEmpty()) {
            result.addAll(allItems);
        } else {
            String[] words = query.split("\\s+");
            for (String word : words) {
                for (PFRuleViewItem item : allItems) {
                    URI uri = item.getUri();
                    if (uri != null && uri.toString().toLowerCase(Locale.getDefault()).contains(word) && !result.contains(item)) {
                        //Filter by url
                        result.add(item);
                    }
                    String description = item.getDescription();
                    if (description != null && description.toLowerCase(Locale.getDefault()).contains(word) && !result.contains(item)) {
                        //Filter by description
                        result.add(item);
                    }
                    String host = item.getHost();
                    if (host != null && host.toLowerCase(Locale.getDefault()).contains(word) && !result.contains(item)) {
                        //Filter by host
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            // Inflate the menu items for use in the action bar
            inflater.inflate(R.menu.grid_menu, menu);
            // The cast assumes the menu item from grid_menu is a MenuItemImpl.
            searchMenuItem = (MenuItemImpl) menu.findItem(R.id.search);
            if (searchMenuItem != null) {
                SearchViewHelper searchMenuHelper = new SearchViewHelper(getActivity(), searchMenuItem);
                // Wires expand/collapse and query changes to the two listener classes that share
                // state with this fragment.
                searchMenuHelper.init();
                searchMenuHelper.setOnActionExpandListener(createExpandListener());
                searchMenuHelper.setOnQueryTextListener(createSearchListener());
            }
            ThemeHelper.tintMenu(menu, false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener groupSelection) {
        adapter.setDuration(300);
        if (!actionModeHelper.isActive()) {
            adapter.toggleSelection(position);
            groupSelection.onSelectionChanged(adapter.isSelected(position), adapter.getDuration());
            actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, groupSelection);
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.grid_view_layout, container, false);
        // The swipe-refresh recycler layout is inflated into the root's content_frame.
        View swipableRecycler = inflater.inflate(R.layout.swipable_recycler_fragment, root.findViewById(R.id.content_frame));
        ViewGroup layoutEmptyView = swipableRecycler.findViewById(R.id.empty_view_container);
        // The empty view is bound only when its container exists in the inflated layout.
        if (getEmptyLayoutRes() != 0 && layoutEmptyView != null) {
            View v = inflater.inflate(getEmptyLayoutRes(), layoutEmptyView);
            emptyViewHelper.bindView(v);
            emptyViewHelper.setHintResId(R.string.empty_hint_pfrules);
            emptyViewHelper.setSearchTextView((TextView) root.findViewById(R.id.search_hint));
        }
        // setupRecycler must run before selectionHelper.attach below, because it assigns
        // recyclerView.
        setupRecycler(root);
        setupFab();
        swipeRefresh = root.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(
            R.color.refresh_progress_1,
            R.color.refresh_progress_2,
            R.color.refresh_progress_3);
        // Only the recycler view can start a pull-to-refresh.
        swipeRefresh.setSwipeableChildren(R.id.recycler_view);
        swipeRefresh.setOnRefreshListener(createRefreshListener());
        selectionHelper.attach(getActivity(), recyclerView);
        // The observer is tied to this fragment's lifecycle. A null state is treated as not
        // refreshing.
        AppSettings.getInstance().getSyncInProgressState().observe(this, refreshes ->
                swipeRefresh.setRefreshing(refreshes != null && refreshes));
        return root;
    }

    @Override
    public boolean onItemCheck(int position, GroupSelectionListener groupSelection) {
        return onItemLongClick(position, groupSelection);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        List<Integer> selections = adapter.getSelectedItems();
        // The title shows the count, for example "2 selected".
        actionMode.setTitle(Integer.toString(selections.size()) + " selected");
        menu.setGroupVisible(R.id.menu_group_individual, selections.size() == 1);
        boolean active = true;
        if (selections.size() == 1) {
            if (selections.get(0) >= 0 && selections.get(0) < adapter.getItemCount()) {
                for (long id : selections) {
                    if (!active || !items.get((int) id).ruleItem.isActive()) {
                        active = false;
                    }
                }
                menu.setGroupVisible(R.id.menu_group_individual, active);
                menu.findItem(R.id.close).setVisible(active);
            }
            // These calls overwrite the group and close settings made just above. With one
            // selection, the group and edit are always shown, connect is shown for an inactive
            // rule and close for an active one.
            boolean isConnected = items.get(selections.get(0)).ruleItem.isActive();
            menu.setGroupVisible(R.id.menu_group_individual, true);
            menu.findItem(R.id.connect).setVisible(!isConnected);
            menu.findItem(R.id.close).setVisible(isConnected);
            menu.findItem(R.id.edit).setVisible(true);
        } else {
            // With several selections, active stays true only if every selected rule is active,
            // and connected becomes true if any one is. Example: one active and one inactive rule
            // give active=false and connected=true, so the group, connect and close are all
            // hidden.
            if (selections.get(0) >= 0 && selections.get(0) < adapter.getItemCount()) {
                boolean connected = false;
                for (int id : selections) {
                    if (active && items.get((int) id).ruleItem.isActive()) {
                        active = true;
                    } else {
                        active = false;
                    }
                    if (connected || items.get((int) id).ruleItem.isActive()) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                }
                menu.setGroupVisible(R.id.menu_group_individual, active);
                menu.findItem(R.id.connect).setVisible(!connected);
                menu.findItem(R.id.close).setVisible(active);
            }
            menu.findItem(R.id.edit).setVisible(false);
        }
        ThemeHelper.tintMenu(menu, true);
        return true;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener groupSelection) {
        if (actionModeHelper.isActive()) {
            adapter.setDuration(300);
            adapter.toggleSelection(position);
            groupSelection.onSelectionChanged(adapter.isSelected(position), adapter.getDuration());
            if (adapter.getSelectedItemCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            PortForwardRulesAdapter.RuleItem item = items.get(position);
            if (listener != null && item.getViewType() == 1) {
                listener.connectRule(item.ruleItem, item.ruleItem.getId());
            }
        }
    }

    private void showFragment(Fragment fragment) {
        // Replaces content_frame and adds the change to the back stack, so Back returns to this
        // list.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack((String) null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        boolean shouldCreate = actionModeHelper.onActionModeCreated(mode, menu, getContextMenuRes());
        if (shouldCreate) {
            // The button stays hidden while contextual mode is up. onDestroyActionMode shows it
            // again.
            fab.hide(true);
        }
        return shouldCreate;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.search) != null) {
            // items includes header rows, so search is shown whenever at least one rule is listed.
            menu.findItem(R.id.search).setVisible(items.size() > 0);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.connect:
                // Connect uses only the first selected position.
                List<Integer> connectPositions = adapter.getSelectedItems();
                PortForwardRulesAdapter.RuleItem item = items.get(connectPositions.get(0));
                listener.connectRule(item.ruleItem, item.ruleItem.getId());
                break;
            case R.id.edit:
                editSelected();
                break;
            case R.id.delete:
                deleteSelected();
                break;
            case R.id.close:
                // Disconnects the session of each selected rule.
                List<Integer> positions = adapter.getSelectedItems();
                for (int position : positions) {
                    PFRuleViewItem item1 = items.get(position).ruleItem;
                    SessionManager.getInstance().disconnectPFSession(item1.getId());
                }
                break;
            default:
                return false;
        }
        actionMode.finish();
        return true;
    }

    /**
     * Appends to items, and setItems clears it first. Each header is added at most once, just
     * before the first rule with that state, so grouping depends on the input order. For example,
     * [active A, inactive B, active C] gives [active header, A, inactive header, B, C].
     */
    private void populateItems(List<PFRuleViewItem> ruleItems) {
        PortForwardRulesAdapter.RuleItem inactiveHeader = new PortForwardRulesAdapter.RuleItem(inactiveTitle);
        PortForwardRulesAdapter.RuleItem activeHeader = new PortForwardRulesAdapter.RuleItem(activeTitle);

        for (PFRuleViewItem result : ruleItems) {
            if (result.isActive()) {
                if (activeHeader != null) {
                    items.add(activeHeader);
                    activeHeader = null;
                }
            } else {
                if (inactiveHeader != null) {
                    items.add(inactiveHeader);
                    inactiveHeader = null;
                }
            }
            items.add(new PortForwardRulesAdapter.RuleItem(result));
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Shows the button again and clears any leftover selection, with a full refresh so the
        // rows lose their checked state.
        actionModeHelper.finishActionMode();
        fab.show(true);
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapter is not notified here; reloadRules calls notifyDataSetChanged after applyFilter.
     */
    public void setItems(List<PFRuleViewItem> ruleItems) {
        items.clear();
        populateItems(ruleItems);
    }

    private int getEmptyLayoutRes() {
        return R.layout.port_forwarding_empty_layout;
    }

    @Override
    public int getCount() {
        // Returns a string resource id, not a number of rules.
        return R.string.port_forwarding;
    }

    public int getContextMenuRes() {
        // Passed to the action-mode helper when contextual mode is created.
        return R.menu.pfrules_contextual_menu;
    }
}
