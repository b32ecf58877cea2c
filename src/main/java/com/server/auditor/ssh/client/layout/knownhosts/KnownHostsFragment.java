/*
 * Lists the known hosts from the local database as a searchable, selectable grid. reloadData reads
 * known hosts and saved hosts. filterItems narrows the known hosts by the current query and
 * rebuilds the shared items list with alias descriptions, which the adapter then displays. A tap
 * opens a known host through the KnownHostsActions callback. A long press or check starts action
 * mode, where taps toggle selection and the menu offers delete or adding one known host as a new
 * connection. Search state lives in query and searchActive, which SearchExpandListener and
 * SearchQueryListener change through this fragment.
 */
package com.server.auditor.ssh.client.layout.knownhosts;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.layout.EmptyHintController;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.history.ActionModeController;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KnownHostsFragment extends Fragment implements Countable, ActionMode.Callback, GroupItemCallback {

    /**
     * Set by the owner through setCallback. deleteSelected and the add-to-host action call it
     * directly, so it must be set before action mode is used.
     */
    private KnownHostsActions callback;
    private KnownHostsAdapter adapter;
    /**
     * Holds the filtered rows. The adapter uses this same list, so it is only cleared and
     * refilled, never replaced.
     */
    private List<KnownHostsAdapter.KnownHostItem> items = new ArrayList<>();
    /**
     * All known hosts from the database; filterItems narrows this list.
     */
    private List<KnownHost> knownHosts = new ArrayList<>();
    /**
     * Saved hosts, used only to build the alias description of each row.
     */
    private List<Host> hosts = new ArrayList<>();
    private EmptyHintController emptyHintController = new EmptyHintController();
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ResponsiveGridHelper gridHelper = new ResponsiveGridHelper();

    private KnownHostsDBAdapter knownHostsDb = AdapterRegistry.getInstance().getKnownHostsDbAdapter();
    private HostsDBAdapter hostsDb = AdapterRegistry.getInstance().getHostsDbAdapter();

    private ActionModeController actionModeController = new ActionModeController();
    Toolbar toolbar;

    /**
     * Current search text, reapplied by reloadData so that a refresh keeps the filter.
     */
    private String query = "";
    /**
     * True from search expand until exitSearchMode. It decides the toolbar tint and whether the
     * options menu is refreshed.
     */
    boolean searchActive = false;


    private MenuItem.OnActionExpandListener createExpandListener() {
        return new SearchExpandListener(this);
    }

    /**
     * Splits the query on whitespace and keeps a known host if any word matches, so with "web db"
     * a host containing either word is kept once. Each word is checked with contains against the
     * lower-cased host, so a word with capitals does not match. A leading space yields an empty
     * first word, which matches every host. Results are ordered by the first word that matched,
     * then by database order.
     */
    private void filterItems(String queryText) {
        List<KnownHost> filterResult = new ArrayList<>(knownHosts.size());
        if (TextUtils.isEmpty(queryText)) {
            filterResult.addAll(knownHosts);
        } else {
            String[] words = queryText.split("\\s+");

            for (String word : words) {
                for (KnownHost knownHost : knownHosts) {
                    String host = knownHost.getHost();
                    if (host != null && host.toLowerCase(Locale.getDefault()).contains(word)) {
                        // Duplicates are found with List.contains, which relies on
                        // KnownHost.equals.
                        if (!filterResult.contains(knownHost)) {
                            filterResult.add(knownHost);
                        }
                    }
                }
            }
        }
        items.clear();
        for (KnownHost knownHost : filterResult) {
            items.add(buildItem(knownHost));
        }
        emptyHintController.update(items.size() == 0, queryText);
    }

    /**
     * Restores the normal toolbar tint from the theme, forgets the query and posts
     * FlagHolder(true), reversing what SearchExpandListener does on expand. It does not filter
     * again, so items keep the last filtered result until the next reload.
     */
    final void exitSearchMode() {
        Context context = getContext();
        int toolbarColor = ThemeHelper.resolveThemeColor(context, R.attr.toolbarElementColor);
        ToolbarTinter.tintToolbar(toolbar, toolbarColor);
        emptyHintController.update(items.size() == 0, null);
        searchActive = false;
        query = "";
        EventBusProvider.getBus().post(new FlagHolder(true));
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        // A pull to refresh only starts a sync. The spinner follows the sync state observed in
        // onCreateView and is not stopped here.
        return () -> AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();

    }

    /**
     * Called on every query change and submit. The adapter is null until setupRecycler runs, so an
     * early query only updates items.
     */
    void applyQuery(String queryText) {
        query = queryText;
        filterItems(query);
        if (adapter != null) {
            adapter.setFilterText(queryText);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on each resume, so edits made on other screens show up. It loads hosts before filtering
     * because buildItem reads them.
     */
    public void reloadData() {
        knownHosts.clear();
        knownHosts.addAll(knownHostsDb.getKnownHostsItems());
        hosts.clear();
        hosts.addAll(hostsDb.getItemsForBaseAdapter());
        filterItems(query);

        if (adapter != null) {
            // After a reload, positions may no longer point at the same rows, so any selection is
            // dropped.
            adapter.clearSelection();
            adapter.setFilterText("");
            adapter.notifyDataSetChanged();
        }
        // invalidateOptionsMenu reruns onPrepareOptionsMenu so the search item follows the new
        // item count. This is skipped while searching.
        if (getActivity() != null && !searchActive) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener callback) {
        adapter.setAnimationDuration(300);
        if (!actionModeController.isActive()) {
            adapter.toggleSelection(position);
            callback.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            actionModeController.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, callback);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Looks up the activity's toolbar once here. It is tinted as search mode and action mode
        // change.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    @Override
    public void onDestroyView() {
        // Undoes the attach made in onCreateView.
        gridHelper.detach();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pull to refresh is allowed only when sync is enabled. swipeRefreshLayout is set in
        // onCreateView, which runs before onResume.
        if (!AppSettings.getInstance().isSyncEnabled()){
            swipeRefreshLayout.setEnabled(false);
        }else {
            swipeRefreshLayout.setEnabled(true);
        }
        reloadData();
    }

    protected void setupRecycler(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new GridSpacingDecoration(horizontalSpace, verticalSpace));
        int sidePadding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
        // Resets the activity's shared floating button and menu for this screen: the button is
        // hidden and the menu is emptied.
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }
        FloatingActionMenu fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (fabMenu != null) {
            fabMenu.removeAllMenuButtons();
            fabMenu.setIconAnimated(false);
        }
        // Built on the items field, the same list that filterItems refills.
        adapter = new KnownHostsAdapter(items, this);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.grid_view_layout, container, false);

        FrameLayout parentCoordinatorLayout = rootView.findViewById(R.id.content_frame);
        // Inflates straight into the content frame. With a parent passed, the inflater attaches
        // the layout and returns the frame itself, so the lookups below search the frame.
        ViewGroup fragmentBaseLayout = (ViewGroup) inflater.inflate(R.layout.known_hosts_recycler_fragment, parentCoordinatorLayout);

        // A zero layout from ya() skips the empty view and its hint setup.
        int emptyLayoutLayout = ya();
        if (emptyLayoutLayout != 0) {
            ViewGroup emptyViewContainer = fragmentBaseLayout.findViewById(R.id.empty_view_container);
            if (emptyViewContainer != null) {
                View emptyView = inflater.inflate(emptyLayoutLayout, emptyViewContainer);
                emptyHintController.bindView(emptyView);
                emptyHintController.setHintResId(R.string.empty_hint_known_hosts);
                final TextView searchHintView = rootView.findViewById(R.id.search_hint);
                emptyHintController.setSearchTextView(searchHintView);
            }
        }
        // Must run before gridHelper.attach below, which needs recyclerView.
        setupRecycler(rootView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        gridHelper.attach(getActivity(), recyclerView);
        // The spinner mirrors the sync state while this fragment is alive; a null state counts as
        // not syncing.
        AppSettings.getInstance().getSyncInProgressState().observe(this, isSyncing -> swipeRefreshLayout.setRefreshing(isSyncing != null && isSyncing));

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Search is offered only when the current list has rows.
        if (menu.findItem(R.id.search) != null)
            menu.findItem(R.id.search).setVisible(items.size() > 0);
    }

    private KnownHostsAdapter.KnownHostItem buildItem(KnownHost knownHost) {
        StringBuilder builder = new StringBuilder();
        String addr = knownHost.getHost().split(":")[0].replace("[", "").replace("]", "");
        for (Host host : hosts) {
            if (addr.equals(host.getHost())) {
                if (builder.length() == 0) {
                    builder.append(host.getAlias());
                } else if (!TextUtils.isEmpty(host.getAlias())) {
                    builder.append(", ").append(host.getAlias());
                }
            }
        }
        return new KnownHostsAdapter.KnownHostItem(knownHost, builder.toString());
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectedItems = adapter.getSelectedItems();
        // Adding to hosts is offered only when a single known host is selected and it is not
        // already in hosts.
        if (selectedItems.size() == 1 && !items.get(selectedItems.get(0)).host.getIsInHosts()) {
            menu.findItem(R.id.add_to_host).setVisible(true);
        } else {
            menu.findItem(R.id.add_to_host).setVisible(false);
        }


        // With three rows selected, the title is "3" followed by the selected string.
        mode.setTitle(Integer.toString(selectedItems.size()) + getString(R.string.selected));
        ThemeHelper.tintMenu(menu, true);
        return true;
    }

    public int getContextMenuRes() {
        return R.menu.known_hosts_contextual_menu;
    }

    public void setCallback(KnownHostsActions callback) {
        this.callback = callback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return actionModeController.onActionModeCreated(mode, menu, getContextMenuRes());
    }

    /**
     * Turns the selected positions into known-host ids, clearing the selection first. It passes
     * them as a primitive array to the callback, which deletes them through the API, notifies the
     * listener and starts a sync.
     */
    public void deleteSelected() {
        List<Long> ids = new ArrayList<>();
        List<Integer> selected = adapter.getSelectedItems();
        adapter.clearSelection();
        if (selected != null) {
            for (int key : selected) {
                ids.add(items.get(key).host.getId());
            }
            Long[] arr = new Long[ids.size()];
            ids.toArray(arr);
            callback.deleteKnownHosts(org.apache.commons.lang3.ArrayUtils.toPrimitive(arr));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete: {
                deleteSelected();
                break;
            }
            // Turns the single selected known host into a new unsaved host and passes it on as a
            // connection.
            case R.id.add_to_host: {
                Host host;
                int key = adapter.getSelectedItems().get(0);
                String[] knownHostaddr = items.get(key).host.getHost().split(":");

                //Get known host address without port number
                knownHostaddr[0] = knownHostaddr[0].replace("[", "").replace("]", "");

                //If exists port in known host parameters, then parse parameters and create new host with port
                if (knownHostaddr.length > 1) {
                    // For "[example.com]:2222", the host gets the address example.com and port
                    // 2222 in its SSH properties. With no port part, or an empty one, only the
                    // address is set. A port that is not a number makes parseInt throw
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(knownHostaddr[1])) {
                        int port = Integer.parseInt(knownHostaddr[1]);
                        SshProperties sshProperties = new SshProperties(port,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null);
                        host = new Host(knownHostaddr[0], null, sshProperties);
                    } else {
                        host = new Host(knownHostaddr[0]);
                    }
                } else {
                    host = new Host(knownHostaddr[0]);
                }
                // An id of -1 marks the host as not yet stored.
                host.setId(-1L);
                callback.notifyConnection(host);
                break;
            }
            default:
                return false;
        }
        // Both handled actions end action mode. Unknown items return false and leave the mode
        // open.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionModeController.finishActionMode();

        // While searching, the toolbar gets the search tint again once action mode ends.
        if (searchActive) {
            int toolbarColor = androidx.core.content.ContextCompat.getColor(getActivity(), R.color.secondary_text);
            ToolbarTinter.tintToolbar(toolbar, toolbarColor);
        }

        // Clears any selection still present when the mode closes, so no row stays highlighted.
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the menu has a search item, it is wired to the expand and query listeners that drive
        // searchActive and query.
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);
            MenuItemImpl searchItem = (MenuItemImpl) menu.findItem(R.id.search);
            if (searchItem != null) {
                SearchViewHelper helper = new SearchViewHelper(getActivity(),
                        searchItem);
                helper.init();
                helper.setOnActionExpandListener(createExpandListener());
                helper.setOnQueryTextListener(createQueryListener());
            }

            // tint menu icons
            ThemeHelper.tintMenu(menu, false);
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchQueryListener(this);
    }

    /**
     * Layout used for the empty state; onCreateView skips the empty view when this returns 0.
     */
    protected int ya() {
        return R.layout.known_hosts_empty_layout;
    }

    @Override
    public void onItemClick(int position, GroupSelectionListener callback) {
        // In action mode, a tap toggles the row. When the last row is deselected the mode ends;
        // otherwise invalidate reruns onPrepareActionMode to update the title and the add-to-host
        // item.
        if (actionModeController.isActive()) {
            adapter.setAnimationDuration(300);
            adapter.toggleSelection(position);
            callback.onSelectionChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            if (adapter.getSelectedItemCount() == 0) {
                actionModeController.getActionMode().finish();

                if (searchActive) {
                    int toolbarColor = androidx.core.content.ContextCompat.getColor(getActivity(), R.color.secondary_text);
                    ToolbarTinter.tintToolbar(toolbar, toolbarColor);
                }
            } else {
                actionModeController.getActionMode().invalidate();
            }
        } else {
            // Leaves search before opening, resetting the toolbar tint and the query.
            if (searchActive) {
                exitSearchMode();
            }
            KnownHostsAdapter.KnownHostItem item = items.get(position);
            if (this.callback != null)
                this.callback.notifyKnownHost(item.host);
        }
    }

    /**
     * Checking a row is handled like a long press.
     */
    @Override
    public boolean onItemCheck(int position, GroupSelectionListener callback) {
        return onItemLongClick(position, callback);
    }

    @Override
    public int getCount() {
        return R.string.known_hosts_identities;
    }
}
