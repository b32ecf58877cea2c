/*
 * Shows a grid that merges port knocking declarations and shell snippets, with search, sorting,
 * multi-select edit/delete and navigation to execution or editing screens. SnippetsLoader reads
 * both kinds from the database adapters on a background thread, port knocking first, then sorted
 * snippets, each group optionally preceded by a header row. onLoadFinished copies the result into
 * allItems, then applyFilter rebuilds visibleItems in place from searchQuery; that same list
 * instance is handed to the SnippetsAdapter constructor, and positions reported by the adapter
 * index into it. Reloads come from onResume unless a filter is active, a sort change, the end of a
 * sync, a deletion, and clearSearch.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AdapterRegistry;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.contracts.Countable;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.snippets.SnippetsAdapter.ListItem;
import com.server.auditor.ssh.client.layout.EmptyHintController;
import com.server.auditor.ssh.client.layout.FlagHolder;
import com.server.auditor.ssh.client.layout.ResponsiveGridHelper;
import com.server.auditor.ssh.client.layout.fab.FloatingButtons.MenuButtonAction;
import com.server.auditor.ssh.client.history.ActionModeController;
import com.server.auditor.ssh.client.hosts.list.GridSpacingDecoration;
import com.server.auditor.ssh.client.hosts.list.GroupItemCallback;
import com.server.auditor.ssh.client.hosts.list.GroupSelectionListener;
import com.server.auditor.ssh.client.models.PortKnockingItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.NavigationEvents.NewIdentityEvent;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity.HotkeysToastEvent;
import com.server.auditor.ssh.client.ssh.terminal.commandpanels.VisibilityEvent;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.ThemeHelper;
import com.server.auditor.ssh.client.utils.ToolbarTinter;
import com.server.auditor.ssh.client.utils.sort.SortMenu;
import com.server.auditor.ssh.client.utils.sort.SortType;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the adapter's item callback, the contextual action mode callback and the loader callback
 * at once, so selection, action mode and data refresh all meet in this one class.
 */
public class BaseSnippetFragment extends Fragment implements Countable, ActionMode.Callback,
        GroupItemCallback, LoaderManager.LoaderCallbacks<List<ListItem>> {

    protected RecyclerView recyclerView;
    protected SnippetsAdapter adapter;
    protected ActionModeController actionModeHelper = new ActionModeController();
    private ResponsiveGridHelper recyclerHelper = new ResponsiveGridHelper();
    /**
     * Rows currently displayed: header rows plus the items that pass the filter; rebuilt by
     * applyFilter and indexed by adapter positions in deleteSelectedItems, editSelectedItem,
     * getSnippetItem and onItemClick.
     */
    private List<ListItem> visibleItems = new ArrayList<>();
    /**
     * Last unfiltered loader result, loader-made headers included; filterItems reads it and never
     * changes it.
     */
    private List<ListItem> allItems = new ArrayList<>();
    protected EmptyHintController emptyStateHelper = new EmptyHintController();
    private FloatingActionMenu floatingMenu;
    /**
     * Keeps the empty-state hint hidden until the first load has finished, so an empty list is not
     * reported before any data has arrived.
     */
    private boolean firstLoad = true;
    /**
     * Used without a null check when deleting and editing, so it must be set through setListener
     * before the action mode can run those actions.
     */
    private SelectionHandler listener;
    /**
     * Reapplied on every load completion, so a reload keeps the current search; clearSearch resets
     * it to empty.
     */
    String searchQuery = "";
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private boolean refreshing;
    /**
     * While true, load completion leaves the options menu alone instead of invalidating it.
     */
    boolean menuLocked = false;
    private MenuItemImpl searchMenuItem;
    Toolbar toolbar;
    /**
     * While true, onResume skips its reload so the filtered list stays as it is.
     */
    private boolean filterActive = false;

    public void setFilterActive(boolean filterActive) {
        this.filterActive = filterActive;
    }

    /**
     * Caches its last result in results so a restarted loader can redeliver it without querying
     * the database again.
     */
    public static class SnippetsLoader extends AsyncTaskLoader<List<ListItem>> {
        private List<ListItem> results;
        private SnippetTitleComparator nameComparator = new SnippetTitleComparator();
        private SnippetIdComparator dateComparator = new SnippetIdComparator();

        protected SnippetsLoader(Context ctx) {
            super(ctx);
        }

        /**
         * Returns an empty list, without a header, when the database has no snippets. Example:
         * titles "beta" and "alpha" with ByName sorting give [header, alpha, beta]; any other sort
         * type uses the id comparator.
         */
        protected List<ListItem> loadSnippetItems() {
            List<ListItem> result = new ArrayList<>();
            List<SnippetItem> resultList = AdapterRegistry.getInstance().getSnippetDbAdapter().getAllSnippetItems();

            if (!resultList.isEmpty()) {
                if (showHeader()) {
                    ListItem head = new ListItem(getContext().getString(R.string.shell_header));
                    result.add(head);
                }

                // The sort type is read from preferences on each load, so a sort change followed
                // by a reload takes effect right away.
                if (getSortType().equals(SortType.ByName)) {
                    Collections.sort(resultList, nameComparator);
                } else {
                    Collections.sort(resultList, dateComparator);
                }

                for (SnippetItem snippetItem : resultList) {
                    ListItem item = new ListItem(snippetItem);
                    result.add(item);
                }
            }

            return result;
        }

        /**
         * Only declarations not marked deleted are listed, and they keep the order the adapter
         * returns; unlike snippets they are not sorted.
         */
        protected List<ListItem> loadPortKnockingItems() {
            List<ListItem> result = new ArrayList<>();
            List<PortKnockingDBModel> declarations =
                    AdapterRegistry.getInstance().getPortKnockingDbAdapter().getItemListWhichNotDeleted();
            if (!declarations.isEmpty()) {
                if (showHeader()) {
                    ListItem head = new ListItem(getContext().getString(R.string.port_knocking_header));
                    result.add(head);
                }
                for (PortKnockingDBModel model : declarations) {
                    PortKnockingItem item = new PortKnockingItem(model);

                    ListItem wrap = new ListItem(item);
                    result.add(wrap);
                }
            }

            return result;
        }


        @Override
        public void deliverResult(List<ListItem> data) {
            // A reset loader discards late results instead of caching or delivering them.
            if (isReset()) {
                return;
            }

            // Cached even while stopped, so onStartLoading can deliver it later.
            results = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onReset() {
            onStopLoading();

            if (results != null) {
                results = null;
            }
        }

        @Override
        protected void onStartLoading() {
            // Hands back the cached list at once and starts a background load only when the
            // content changed or nothing is cached.
            if (results != null) {
                deliverResult(results);
            }

            if (takeContentChanged() || results == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        public List<ListItem> loadInBackground() {
            // A new list is made for every run, so a list already delivered to onLoadFinished is
            // not changed by a later load. Port knocking rows are added before snippets, which
            // fixes the group order on screen.
            results = new ArrayList<>();
            results.clear();

            results.addAll(loadPortKnockingItems());
            results.addAll(loadSnippetItems());

            return results;
        }

        /**
         * Subclasses can return false to get a list without header rows.
         */
        protected boolean showHeader() {
            return true;
        }
    }

    /**
     * Always reads the fixed key "snippets_sort_type", whatever getSortPreferenceKey returns;
     * SortType.valueOf throws IllegalArgumentException if the stored text is not a constant name.
     */
    private static SortType getSortType() {
        SharedPreferences prefs = AppSettings.getInstance().getPreferences();
        String type = prefs.getString("snippets_sort_type", SortMenu.defaultSortType.name());
        return SortType.valueOf(type);
    }

    /**
     * initLoader with id 3 returns the existing loader when one is already registered, so repeated
     * calls reuse one loader instead of creating new ones.
     */
    private Loader initLoader() {
        return getLoaderManager().initLoader(3, null, this);
    }

    private MenuItem.OnActionExpandListener createActionExpandListener() {
        return new ActionExpandListener(this);
    }

    private SearchView.OnQueryTextListener createSearchListener() {
        return new SearchQueryListener(this);
    }

    /**
     * Appends to visibleItems, so the caller must clear it first. An empty query copies allItems
     * unchanged. Otherwise the already lowercased query is split on whitespace and every word must
     * occur in the title. Each group gets its header just before its first match, so groups with
     * no match show no header. Example: "back db" gives ["back", "db"]; the title "Backup DB",
     * lowercased to "backup db", contains both and is kept.
     */
    private void filterItems(String query) {
        if (TextUtils.isEmpty(query)) {
            visibleItems.addAll(allItems);
            return;
        }

        String[] words = query.split("\\s+");

        boolean snippetHeaderAdded = false;
        boolean portKnockingHeaderAdded = false;
        for (ListItem item : allItems) {
            if (matchesSnippet(item, words)) {
                if (showHeaders() && !snippetHeaderAdded) {
                    ListItem head = new ListItem(getString(R.string.shell_header));
                    visibleItems.add(head);
                    snippetHeaderAdded = true;
                }

                visibleItems.add(item);
                continue;
            }

            if (matchesPortKnocking(item, words)) {
                if (showHeaders() && !portKnockingHeaderAdded) {
                    ListItem head = new ListItem(getString(R.string.port_knocking_header));
                    visibleItems.add(head);
                    portKnockingHeaderAdded = true;
                }

                visibleItems.add(item);
            }
        }
    }

    /**
     * Selected positions index visibleItems, so this must run before the list is rebuilt. Rows of
     * type 0 are deleted as snippets and type 1 as port knocking; rows of any other type are
     * skipped. Each row is fetched again as a database model by its local id and passed to the
     * matching API adapter; then a sync is requested and the list reloaded.
     */
    private void deleteSelectedItems() {
        List<Integer> items = adapter.getSelectedItems();
        long[] session_ids;
        long[] host_ids;
        if (!items.isEmpty()) {
            adapter.setSelectedId(0);
            session_ids = new long[items.size()];
            host_ids = new long[items.size()];
            for (int i = 0; i < items.size(); i++) {
                session_ids[i] = -1;
                host_ids[i] = -1;
                int pos = items.get(i);
                if (visibleItems.get(pos).getType() == 0) {
                    SnippetDBModel db_object = AdapterRegistry.getInstance().getSnippetDbAdapter()
                            .getItemByLocalId(visibleItems.get(pos).snippet.getId());
                    AdapterRegistry.getInstance().getSnippetApiAdapter()
                            .deleteItem(db_object);
                } else if (visibleItems.get(pos).getType() == 1) {
                    PortKnockingDBModel db_object = AdapterRegistry.getInstance()
                            .getPortKnockingDbAdapter()
                            .getItemByLocalId(visibleItems.get(pos).portKnocking.getId());
                    AdapterRegistry.getInstance().getPortKnockingApiAdapter().deleteItem(db_object);
                }
            }
            listener.syncNow();
            reloadData();
        }
    }

    private void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * A swipe only starts a full sync; the list itself is reloaded by the sync-state observer set
     * up in onCreateView once the sync reports it is no longer running.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> AdapterRegistry.getInstance().getSyncServiceHelper().startFullSync();
    }

    protected boolean isFilterActive() {
        return filterActive;
    }

    /**
     * Existing menu buttons are removed first, so a view that is created again does not collect
     * duplicate buttons. The snippet button is added before the port knocking button, which sets
     * their order. The single add button is hidden without animation while the menu is in use.
     */
    protected void setupFloatingMenu() {
        floatingMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (floatingMenu != null) {
            floatingMenu.removeAllMenuButtons();
            floatingMenu.setIconAnimated(false);
        }

        addSnippetButton();
        addPortKnockingButton();

        closeFloatingMenu();

        FloatingActionButton fab = (FloatingActionButton) getActivity()
                .findViewById(R.id.floating_action_button);
        if (fab != null) {
            fab.setImageResource(R.drawable.fab_add);
            fab.hide(false);
            fab.setEnabled(true);
        }
    }

    /**
     * Restores the normal toolbar tint, unlocks the menu, empties the query and reloads, so the
     * full list returns after leaving search.
     */
    protected void clearSearch() {
        ToolbarTinter.tintToolbar(toolbar,
                ThemeHelper.resolveThemeColor(getActivity(), R.attr.toolbarElementColor));
        setRefreshing(false);
        menuLocked = false;
        searchQuery = "";
        EventBusProvider.getBus().post(new FlagHolder(true));
        reloadData();
    }

    /**
     * Only type 0 rows can match. A null title never matches, and a row already in visibleItems is
     * rejected so it cannot be added twice. Titles are lowercased with the default locale, the
     * same locale applyFilter uses for the query.
     */
    protected boolean matchesSnippet(ListItem item, String[] words) {
        if (item.getType() != 0) {
            return false;
        }

        for (String word : words) {
            if (item.snippet.getTitle() == null || !item.snippet.getTitle().toLowerCase(Locale.getDefault()).contains(word)) {
                return false;
            }

            if (visibleItems.contains(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rules as matchesSnippet, applied to type 1 rows and the port knocking title.
     */
    protected boolean matchesPortKnocking(ListItem item, String[] words) {
        if (item.getType() != 1) {
            return false;
        }

        for (String word : words) {
            if (item.portKnocking.getTitle() == null || !item.portKnocking.getTitle().toLowerCase(Locale.getDefault()).contains(word)) {
                return false;
            }

            if (visibleItems.contains(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The button is inflated without being attached; bindFabAction adds it to the menu. Passing
     * null opens the editor with no existing item.
     */
    protected void addPortKnockingButton() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        FloatingActionButton fab = (FloatingActionButton) inflater
                .inflate(R.layout.snippets_new_port_knock_menu_button, floatingMenu, false);

        MenuButtonAction action = () -> {
            openPortKnockingEditor(null);
        };

        bindFabAction(fab, action);
    }

    /**
     * Inflated and bound the same way as the port knocking button; null opens the snippet editor
     * with no existing item.
     */
    protected void addSnippetButton() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        FloatingActionButton fab = (FloatingActionButton) inflater
                .inflate(R.layout.snippets_new_snippet_menu_button, floatingMenu, false);

        MenuButtonAction action = () -> {
            openSnippetEditor(null);
        };

        bindFabAction(fab, action);
    }

    /**
     * toggle(false) closes without animation, and only when the menu exists and is open.
     */
    protected void closeFloatingMenu() {
        if (floatingMenu != null && floatingMenu.isOpened()) {
            floatingMenu.toggle(false);
        }
    }

    /**
     * forceLoad starts a fresh background query even when the loader already holds cached results.
     */
    protected void reloadData() {
        initLoader().forceLoad();
    }

    /**
     * When no action mode is active, the row is toggled, the listener is told its new state and
     * the action mode starts; when one is already active, the long press acts like a normal click,
     * which toggles the row. Always returns true, so the event counts as consumed.
     */
    @Override
    public boolean onItemCheck(int position, GroupSelectionListener selectionListener) {

        adapter.setSelectedId(300);
        if (!actionModeHelper.isActive()) {
            adapter.toggleSelection(position);
            boolean checked = adapter.isSelected(position);
            selectionListener.onSelectionChanged(checked, adapter.getSelectedId());
            actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, selectionListener);
        }
        return true;
    }

    /**
     * The sort menu is built here because onCreateOptionsMenu relies on it; its callback reloads
     * so the loader reads the new sort type. The toolbar is looked up in the host activity, so
     * this fragment depends on that layout providing R.id.toolbar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            ToolbarTinter.tintToolbar(toolbar,
                    ThemeHelper.resolveThemeColor(getActivity(), R.attr.toolbarElementColor));
        }

        sortHelper = new SortMenu(getActivity(), getSortPreferenceKey(), () -> {
            reloadData();
        });
    }

    /**
     * The position indexes visibleItems, so it follows the current filter and header rows.
     */
    public SnippetItem getSnippetItem(int position) {
        return visibleItems.get(position).snippet;
    }

    @Override
    public void onDestroyView() {
        // Releases the grid helper attached in onCreateView before the view goes away.
        recyclerHelper.detach();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so bus events reach this fragment only while
        // it is resumed.
        EventBusProvider.getBus().unregister(this);
        super.onPause();
    }

    /**
     * The event bus registration here is paired with the unregister in onPause. While a filter is
     * active the reload is skipped so the current filtered view is kept.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (floatingMenu != null) {
            floatingMenu.showMenuButton(false);
        }

        EventBusProvider.getBus().register(this);

        if (!isFilterActive()) {
            reloadData();
        }
    }

    @Override
    public Loader<List<ListItem>> onCreateLoader(int id, Bundle args) {
        return new SnippetsLoader(getActivity());
    }

    /**
     * Reached from the bus only while resumed; opens a blank snippet editor and posts a toast
     * event naming the hotkey.
     */
    @Subscribe
    public void onNewItemEvent(NewIdentityEvent event) {
        openSnippetEditor(null);
        EventBusProvider.getBus().post(new HotkeysToastEvent(
                getString(R.string.hotkey_new_snippet_toast)));
    }

    /**
     * Does nothing unless exactly one row is selected. A snippet row passes its id to
     * onHostDeselected; any other row type is treated as port knocking and passes its id to
     * onHostSelected.
     */
    public void editSelectedItem() {
        List<Integer> selection = adapter.getSelectedItems();

        if (selection != null) {
            if (selection.size() != 1) {
                return;
            }

            ListItem items = visibleItems.get(selection.get(0));
            if (items.getType() == 0) {
                listener.onHostDeselected(items.snippet.getId());
            } else {
                listener.onHostSelected(items.portKnocking.getId());
            }
        }
    }

    /**
     * Item spacing comes from the horizontal and vertical grid dimensions.
     */
    private void setupRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        final int spacingInPixels = getResources()
                .getDimensionPixelSize(R.dimen.horizontal_space_grid);
        final int spacingInPixelsVert = getResources()
                .getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacingInPixels, spacingInPixelsVert));
        adapter = new SnippetsAdapter(visibleItems, this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    public int getEmptyLayoutRes() {
        return R.layout.snippets_empty_layout;
    }

    /**
     * The recycler layout is inflated into the content frame of the grid layout. An empty-state
     * view is bound only when getEmptyLayoutRes is non-zero and the container exists. The view
     * must be set up before the floating menu and grid helper, because both use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.grid_view_layout, container, false);

        ViewGroup contentFrame = (FrameLayout) view.findViewById(R.id.content_frame);

        View inflated = inflater.inflate(R.layout.swipable_recycler_fragment, (ViewGroup) contentFrame);
        ViewGroup emptyContainer = (ViewGroup) inflated.findViewById(R.id.empty_view_container);

        if (getEmptyLayoutRes() != 0 && emptyContainer != null) {
            emptyStateHelper.bindView(inflater.inflate(getEmptyLayoutRes(), emptyContainer));
            emptyStateHelper.setSearchTextView((TextView) view.findViewById(R.id.search_hint));
            emptyStateHelper.update(false, null);
        }

        setupRecyclerView(view);
        setupFloatingMenu();

        swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        recyclerHelper.attach(getActivity(), recyclerView);

        // The spinner follows the sync state, and whenever the state is null or false the list is
        // reloaded, which picks up changes made by the sync.
        AppSettings.getInstance().getSyncInProgressState().observe(this, aBoolean -> {
            swipeRefreshLayout.setRefreshing(aBoolean != null && aBoolean);
            if (aBoolean == null || !aBoolean) {
                reloadData();
            }
        });
        setRefreshing(refreshing);

        return view;
    }

    /**
     * The hint appears only after the first load, when the adapter reports no rows; the query is
     * passed so the hint can show it. A VisibilityEvent(false) is posted after every rebuild.
     */
    public void applyFilter(String query) {
        visibleItems.clear();
        filterItems(query.toLowerCase(Locale.getDefault()));

        emptyStateHelper.update((adapter.getItemCount() == 0) && !firstLoad, query);

        adapter.notifyDataSetChanged();

        EventBusProvider.getBus().post(new VisibilityEvent(false));
    }

    /**
     * Search is offered only when there are visible rows, including rows left by the current
     * filter.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.search) != null) {
            menu.findItem(R.id.search).setVisible(visibleItems.size() > 0);
        }
    }

    private SortMenu sortHelper;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort_type) {
            sortHelper.show(getActivity());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Edit is shown only for a single selection. The title is the count joined to the selected
     * string, e.g. "2" followed by that text.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        menu.findItem(R.id.edit).setVisible(adapter.getSelectedItemCount() == 1);
        actionMode.setTitle(Integer
                .toString(adapter.getSelectedItems().size()) + getString(R.string.selected));

        ThemeHelper.tintMenu(menu, true);
        return true;
    }

    /**
     * The snippet is loaded again by local id and marked for execution; if no record is found,
     * nothing happens.
     */
    protected void openSnippet(long id) {
        SnippetDBModel item = AdapterRegistry.getInstance().getSnippetDbAdapter().getItemByLocalId(id);
        if (item != null) {
            SnippetItem data = new SnippetItem(item);
            data.setExecute(true);
            openSnippetExecution(data);
        }
    }

    /**
     * Opens the knocking screen in the content frame; the back stack entry lets back return to
     * this list.
     */
    protected void openPortKnocking(long id) {
        PortKnockingDBModel item = AdapterRegistry.getInstance().getPortKnockingDbAdapter().getItemByLocalId(id);
        if (item != null) {
            PortKnockingItem data = new PortKnockingItem(item);
            PortKnockingFragment portKnockingFragment = new PortKnockingFragment();
            portKnockingFragment.setKnockingItem(data);

            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction tr = manager.beginTransaction();
            tr.replace(R.id.content_frame, portKnockingFragment);
            tr.addToBackStack(null);
            tr.commit();
        }
    }

    /**
     * A long press behaves exactly like onItemCheck.
     */
    @Override
    public boolean onItemLongClick(int position, GroupSelectionListener listener) {
        return onItemCheck(position, listener);
    }

    /**
     * sortHelper must already exist, which onCreate guarantees. Query and expand listeners are
     * attached only when the menu contains a search item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);
            searchMenuItem = (MenuItemImpl) menu.findItem(R.id.search);
            if (searchMenuItem != null) {
                SearchViewHelper helper = new SearchViewHelper(getActivity(), searchMenuItem);
                helper.init();
                helper.setOnActionExpandListener(createActionExpandListener());
                helper.setOnQueryTextListener(createSearchListener());
            }

            sortHelper.inflateMenu(menu, inflater);

            ThemeHelper.tintMenu(menu, false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    public int getContextMenuRes() {
        return R.menu.snippets_contextual_menu;
    }

    /**
     * The floating menu is hidden only when the action mode was really created.
     */
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        boolean succeed = actionModeHelper
                .onActionModeCreated(actionMode, menu,
                        getContextMenuRes());
        if (succeed) {
            floatingMenu.hideMenuButton(true);
        }
        return succeed;
    }

    /**
     * Both handled actions finish the mode, which leads to onDestroyActionMode clearing the
     * selection; other items return false and leave the mode open.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.edit:
                editSelectedItem();
                break;

            case R.id.delete:
                deleteSelectedItems();
                break;

            default:
                return false;
        }

        actionMode.finish();
        return true;
    }

    /**
     * Restores the floating menu and clears any remaining selection so rows redraw unchecked.
     */
    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        actionModeHelper.finishActionMode();
        floatingMenu.showMenuButton(true);
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Given to SortMenu as the preference key; the loader reads its own fixed key through
     * getSortType.
     */
    protected String getSortPreferenceKey() {
        return "snippets_sort_type";
    }

    /**
     * In action mode a click toggles the row; the mode ends when nothing stays selected, otherwise
     * it is invalidated so the title and edit visibility update. Outside action mode the toolbar
     * is tinted white and the row opens by type; rows of any other type open nothing.
     */
    @Override
    public void onItemClick(int position, GroupSelectionListener listener) {
        if (actionModeHelper.isActive()) {
            adapter.setSelectedId(300);
            adapter.toggleSelection(position);
            boolean checked = adapter.isSelected(position);
            listener.onSelectionChanged(checked, adapter.getSelectedId());

            if (adapter.getSelectedItemCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            ListItem data = visibleItems.get(position);

            ToolbarTinter.tintToolbar(toolbar, getResources().getColor(R.color.white));
            if (data.getType() == 0) {
                openSnippet(data.snippet.getId());
            }

            if (data.getType() == 1) {
                openPortKnocking(data.portKnocking.getId());
            }
        }
    }

    /**
     * The back stack name is the one startSnippetProcessing pops inclusively. Setting the listener
     * right after commit works because commit only schedules the transaction.
     */
    protected void openSnippetExecution(SnippetItem item) {
        SnippetExecutionFragment executionFragment = new SnippetExecutionFragment();
        executionFragment.setSnippetItem(item);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction tr = manager.beginTransaction();
        tr.setCustomAnimations(R.anim.alpha_down_in, R.anim.alpha_down_out);
        tr.setReorderingAllowed(true);
        tr.replace(R.id.content_frame, executionFragment);

        tr.addToBackStack("shell snippet execution");
        tr.commit();

        executionFragment.setSelectionListener(new PickerCallback(this, executionFragment, item));
    }

    /**
     * Removes the execution screen from the back stack, then starts processing with the snippet
     * and the meta-key flag; host and session id lists are added only when non-null. CLEAR_TOP
     * brings back an existing processing activity instead of stacking a new one.
     */
    void startSnippetProcessing(SnippetItem item,
                                        boolean includeMetaKey,
                                        ArrayList<Integer> selectedHostIds,
                                        ArrayList<Integer> selectedSessionIds) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack("shell snippet execution",
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Intent intent = new Intent(activity, SnippetProcessingActivity.class);
            intent.putExtra("snippet_processing_snippet_item", item);
            intent.putExtra("snippet_processing_add_extension", includeMetaKey);

            if (selectedHostIds != null) {
                intent.putExtra("snippet_processing_host_ids_list", selectedHostIds);
            }

            if (selectedSessionIds != null) {
                intent.putExtra("snippet_processing_session_ids_list",
                        selectedSessionIds);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            getActivity().overridePendingTransition(R.anim.alpha_down_in, R.anim.alpha_down_out);
        }
    }

    /**
     * Clicking runs the action first, then closes the menu with animation; with no menu the button
     * is never added.
     */
    private void bindFabAction(FloatingActionButton fab, MenuButtonAction action) {
        fab.setOnClickListener(view -> {
            action.execute();
            if (floatingMenu != null) {
                floatingMenu.close(true);
            }
        });

        if (floatingMenu != null) {
            floatingMenu.addMenuButton(fab);
        }
    }

    /**
     * Called with null from the menu button and from the new-item hotkey event.
     */
    private void openSnippetEditor(final SnippetDBModel item) {
        SnippetEditFragment newFragment = SnippetEditFragment.newInstance(item);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Called with null from the port knocking menu button.
     */
    private void openPortKnockingEditor(PortKnockingDBModel item) {
        PortKnockingEditFragment newFragment = PortKnockingEditFragment.newInstance(item);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setListener(SelectionHandler listener) {
        this.listener = listener;
    }

    /**
     * The adapter is null until onCreateView runs, so filtering waits for the view. The menu is
     * invalidated so search visibility matches the new rows, unless menuLocked is set.
     */
    @Override
    public void onLoadFinished(Loader<List<ListItem>> loader, List<ListItem> data) {
        firstLoad = false;

        allItems.clear();
        allItems.addAll(data);

        if (adapter != null) {
            applyFilter(searchQuery);
        }

        if (getActivity() != null && !menuLocked) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Empties the data and rebuilds the rows so no stale rows stay on screen.
     */
    @Override
    public void onLoaderReset(Loader<List<ListItem>> loader) {
        allItems.clear();

        if (adapter != null) {
            applyFilter(searchQuery);
        }

        if (getActivity() != null && !menuLocked) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Returns a string resource id for the title, not a number of items.
     */
    @Override
    public int getCount() {
        return R.string.snippets_title;
    }

    /**
     * Controls the headers added during filtering; the loader has its own showHeader switch.
     */
    protected boolean showHeaders() {
        return true;
    }
}
